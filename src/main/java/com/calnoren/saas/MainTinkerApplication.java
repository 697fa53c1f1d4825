/*
 * Process entry point that hands startup to Tinker's loader, which creates TinkerApplicationLike
 * by class name.
 */
package com.calnoren.saas;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * 
 *  Tinker热修复包入口
 * 
 */
public class MainTinkerApplication extends TinkerApplication {

	public MainTinkerApplication() {
		super(15,  "com.calnoren.saas.TinkerApplicationLike", // 使用的application
				"com.tencent.tinker.loader.TinkerLoader", false);

	}
}
