/*
 * Runs a real local round trip with the user filter on both ends: the exported Supplier returns
 * the provider thread's UserLocal value, and a direct-URL reference calls it. The assertions
 * require that a set id arrives, that a cleared id arrives as null, and that a hand-set "_userId"
 * attachment yields none.
 */
package com.ralverio.dubbo.filter;

import static org.junit.Assert.*;

import com.alibaba.dubbo.config.*;
import com.alibaba.dubbo.rpc.RpcContext;
import com.ralverio.dubbo.user.UserLocal;

import java.util.function.Supplier;

import org.junit.Test;

public class UserFilterTest {

	@Test
	public void carriesUserIdToProvider() {
		ApplicationConfig app = new ApplicationConfig("user-filter-test");
		ServiceConfig<Supplier<Integer>> service = new ServiceConfig<Supplier<Integer>>();
		service.setApplication(app);
		// No registry, so the consumer reaches the provider only through the fixed URL below.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		ProtocolConfig protocol = new ProtocolConfig("dubbo", 20886);
		protocol.setHost("127.0.0.1");
		// one provider thread, so an id left from the last call would show
		protocol.setThreads(1);
		service.setProtocol(protocol);
		service.setInterface(Supplier.class);
		service.setRef(UserLocal::get);
		service.setFilter("user");
		service.export();
		ReferenceConfig<Supplier<Integer>> reference = new ReferenceConfig<Supplier<Integer>>();
		reference.setApplication(app);
		reference.setInterface(Supplier.class);
		reference.setUrl("dubbo://127.0.0.1:20886");
		reference.setFilter("user");
		Supplier<Integer> remote = reference.get();
		try {
			UserLocal.set(42);
			assertEquals(Integer.valueOf(42), remote.get());
			UserLocal.set(null);
			assertNull(remote.get());
			RpcContext.getContext().setAttachment("_userId", "abc");
			assertNull(remote.get());
		} finally {
			// Runs even when an assertion fails, so port 20886 is released.
			reference.destroy();
			service.unexport();
		}
	}
}
