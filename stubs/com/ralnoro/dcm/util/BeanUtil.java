// Stand-in for the host's bean lookup helper, which no registry serves: it answers from the running
// Spring context, which hands itself over when the host's context declares this bean.
package com.ralnoro.dcm.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BeanUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext value) {
		context = value;
	}

	/** The beans of the running context that implement the named interface. */
	public static List<Object> getBeansForInterface(String interfaceName) {
		try {
			return new ArrayList<Object>(context.getBeansOfType(Class.forName(interfaceName)).values());
		} catch (ClassNotFoundException e) {
			return new ArrayList<Object>();
		}
	}
}
