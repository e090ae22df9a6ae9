/*
 * Hands out the driver's JDBC objects. Each object is a small class with the calls the engine can
 * serve; wrap joins it to its java.sql interface, so that a call the class has (same name and
 * parameter types) goes to it, unwrap and isWrapperFor answer for the interface, and every other
 * call throws SQLFeatureNotSupportedException naming it.
 */
package cdata.jdbc.redshift;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

class Unsupported {
	static <T> T wrap(Object target, Class<T> iface) {
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
				(proxy, method, args) -> {
					Method own;
					try {
						own = target.getClass().getMethod(method.getName(), method.getParameterTypes());
					} catch (NoSuchMethodException e) {
						own = null;
					}
					if (own != null && own.getDeclaringClass() != Object.class) {
						try {
							own.setAccessible(true);
							return own.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
					switch (method.getName()) {
					case "isWrapperFor":
						return ((Class<?>) args[0]).isInstance(proxy);
					case "unwrap":
						if (((Class<?>) args[0]).isInstance(proxy)) {
							return proxy;
						}
						throw new SQLException("Not a wrapper for " + args[0]);
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return iface.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
					default:
						throw new SQLFeatureNotSupportedException(iface.getSimpleName() + "." + method.getName()
								+ " is not supported.");
					}
				}));
	}
}
