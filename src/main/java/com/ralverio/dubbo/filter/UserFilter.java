/*
 * Carries an integer user id across a Dubbo call: the consumer copies the UserLocal value into the
 * invocation attachments under "_userId", and the provider parses that attachment back into
 * UserLocal before the call proceeds.
 */
package com.ralverio.dubbo.filter;

import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.ralverio.dubbo.user.UserLocal;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFilter implements Filter {
	
	Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation)
			throws RpcException {
		try {
			URL url = invoker.getUrl();
			// Any side value other than consumer, including a missing one, takes the provider
			// branch.
			String side = url.getParameter(Constants.SIDE_KEY);
			Map<String,String> map = invocation.getAttachments();
			// consumer passes the current user id along; provider restores it into the thread-local
			if (Constants.CONSUMER_SIDE.equals(side)) {
				Integer userId = UserLocal.get();
				if(userId!=null){
					map.put("_userId", userId.toString());
				}
			} else {
				Integer userId = null;
				try {
					if(map.get("_userId")!=null){
						userId = Integer.valueOf(map.get("_userId"));
					}
				} catch (NumberFormatException e) {
					logger.error("用户id'"+map.get("_userId")+"'不是数字", e);
				}
				// Set even when null, so a missing or non-numeric id replaces any value left on
				// this thread.
				UserLocal.set(userId);
			}
			return invoker.invoke(invocation);
		} catch (RuntimeException e) {
			throw e;
		}
	}

}
