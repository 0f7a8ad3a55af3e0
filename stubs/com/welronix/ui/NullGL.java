// Stand-in for the renderer: the game's draw calls go to a GL10 that does nothing. There is no GL
// context here and the renderer is not rebuilt.
package com.welronix.ui;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

final class NullGL {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
					: method.getReturnType() == int.class ? Integer.valueOf(0) : null);
}
