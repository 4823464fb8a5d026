/*
 * Once Spring has created every singleton, it calls afterSingletonsInstantiated, which gathers
 * methods to run and groups them by order value in a sorted map. It takes postInitialize from each
 * bean implementing PostInitializeBean and every method carrying PostInitialize. It then runs the
 * groups one after another on a fixed-size thread pool, with a group's methods running
 * concurrently. A failed method stops the start-up, and the map is cleared at the end.
 */
package fr.ixsalix.spring.post.initialize.bean;

import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.MethodCallback;
import org.springframework.util.ReflectionUtils.MethodFilter;

public class PostInitializeBeanProcessor implements SmartInitializingSingleton {
	private static final Log LOGGER = LogFactory.getLog(PostInitializeBeanProcessor.class);
	/**
	 * Used as both core and maximum pool size, so ThreadPoolExecutor rejects zero or a negative
	 * value with IllegalArgumentException; set it before the singletons are instantiated.
	 */
	private int maxThread = 32;
	/**
	 * Group used for PostInitializeBean beans that do not implement Ordered; annotated methods
	 * ignore it and use the annotation's order.
	 */
	private int defaultOrder = 0;
	private ApplicationContext applicationContext;
	/**
	 * findAnnotation also searches overridden declarations in superclasses and interfaces, so an
	 * override without its own annotation still matches.
	 */
	private MethodFilter methodFilter = new MethodFilter() {

		public boolean matches(Method method) {
			return AnnotationUtils.findAnnotation(method, PostInitialize.class) != null;
		}
	};
	/**
	 * The TreeMap iterates keys in ascending order, so a lower order value runs earlier.
	 */
	private SortedMap<Integer, Set<PostInitializingMethod>> postInitializingMethods = new TreeMap<Integer, Set<PostInitializingMethod>>() ;

	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}

	public void setDefaultOrder(int defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@Autowired
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Initialize all beans implementing {@code PostInitializeBean}.
	 */
	private void initializeBeans() {
		// The false/false flags skip non-singleton beans and avoid eager initialization of lazy or
		// factory beans.
		for (Entry<String, PostInitializeBean> bean : applicationContext.getBeansOfType(PostInitializeBean.class, false, false).entrySet()) {
			// A bean whose getOrder returns 5 joins group 5 and runs after group 0, which holds
			// every bean without Ordered when defaultOrder is left at 0.
			final int order = Ordered.class.isAssignableFrom(bean.getValue().getClass())
					? ((Ordered) bean.getValue()).getOrder()
					: defaultOrder;

			if (!postInitializingMethods.containsKey(order)) {
				postInitializingMethods.put(order, new TreeSet<PostInitializingMethod>());
			}

			// The interface Method is invoked on the bean, so dispatch reaches the bean's own
			// implementation. If the same bean also annotates postInitialize with the same order,
			// the TreeSet keeps only one entry.
			postInitializingMethods.get(order).add(
					new PostInitializingMethod(ReflectionUtils.findMethod(PostInitializeBean.class, "postInitialize"), bean.getValue(), bean.getKey()));
		}

	}

	/**
	 * Initialize all methods annotated with {@code PostInitialize}.
	 */
	private void initializeAnnotations() {
		// A null type selects every bean in the context.
		for (final Entry<String, Object> bean : applicationContext.getBeansOfType(null, false, false).entrySet()) {
			// Walks the bean's class and its superclasses, so inherited annotated methods are
			// collected. An overriding method and the one it overrides share a name and collapse
			// into one set entry when their orders match.
			ReflectionUtils.doWithMethods(bean.getValue().getClass(), new MethodCallback() {
				@Override
				public void doWith(Method method) throws IllegalAccessException {
					// Never null: methodFilter only passes methods carrying the annotation.
					int order = AnnotationUtils.findAnnotation(method, PostInitialize.class).order();
					if (!postInitializingMethods.containsKey(order)) {
						postInitializingMethods.put(order, new TreeSet<PostInitializingMethod>());
					}
					postInitializingMethods.get(order).add(new PostInitializingMethod(method, bean.getValue(), bean.getKey()));
				}
			}, methodFilter);
		}
	}

	private void processInitialization() {
		// At most maxThread tasks run; the others of a group wait in the queue, which has no bound.
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(maxThread, maxThread, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		try {
			for (Entry<Integer, Set<PostInitializingMethod>> initializingMethods : postInitializingMethods.entrySet()) {
				LOGGER.debug(MessageFormat.format("Found {0} beans with max threads {1} and order {2}", initializingMethods.getValue().size(),
						threadPoolExecutor.getMaximumPoolSize(), initializingMethods.getKey()));
				try {
					// invokeAll blocks until the whole group finishes, so groups never overlap. A failed
					// method fails the start-up once its group is done, and no later group runs.
					for (Future<Void> future : threadPoolExecutor.invokeAll(initializingMethods.getValue())) {
						// get rethrows a task's failure wrapped in ExecutionException, so the
						// first failed method in set order is the one reported.
						future.get();
					}
				} catch (InterruptedException e) {
					LOGGER.warn(MessageFormat.format("Failed to invoke {0} method(s) on threadPoolExecutor {1}",
							initializingMethods.getValue().size(), threadPoolExecutor));
					// Restores the interrupt flag cleared by the blocking wait so callers further
					// up still see the interruption.
					Thread.currentThread().interrupt();
					throw new BeanInitializationException("Post Initialization interrupted.", e);
				} catch (ExecutionException e) {
					// Unwrapping the cause surfaces the exception the method itself threw, or the
					// BeanInitializationException built in call.
					throw new BeanInitializationException(MessageFormat.format("Post Initialization of order {0} failed.", initializingMethods.getKey()), e.getCause());
				}
			}
		} finally {
			// Runs on success and on failure so pool threads can end; tasks already running are
			// not cancelled.
			threadPoolExecutor.shutdown();
		}
	}

	public void afterSingletonsInstantiated() {
		long startTimestamp = System.currentTimeMillis();

		initializeBeans();
		initializeAnnotations();
		processInitialization();

		// Counts before the clear below.
		int methodCount = 0;
		for (Set<PostInitializingMethod> postInitializingMethodList : postInitializingMethods.values()) {
			methodCount += postInitializingMethodList.size();
		}

		// Drops the references to beans and methods so a later call starts from an empty map.
		postInitializingMethods.clear();

		LOGGER.info(MessageFormat.format("Launched {0} method(s) in {1,number,#}ms",
				methodCount,
				(System.currentTimeMillis() - startTimestamp)));
	}

	/**
	 * One unit of work binding a method to the bean instance it runs on; the bean name is used for
	 * logging and for ordering within a set.
	 */
	private static class PostInitializingMethod implements Callable<Void>, Comparable<PostInitializingMethod> {
		private Method method;
		private Object beanInstance;
		private String beanName;

		private PostInitializingMethod(Method method, Object beanInstance, String beanName) {
			this.method = method;
			this.beanInstance = beanInstance;
			this.beanName = beanName;
		}

		/**
		 * TreeSet membership depends only on compareTo; this equality instead matches the same
		 * bean instance and method name.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			PostInitializingMethod that = (PostInitializingMethod) o;
			if (!beanInstance.equals(that.beanInstance))
				return false;
			if (!method.getName().equals(that.method.getName()))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			int result = method.getName().hashCode();
			result = 31 * result + beanInstance.hashCode();
			return result;
		}

		public Void call() throws Exception {
			LOGGER.debug(MessageFormat.format("Initializing bean named {0} with method {1}", beanName, method.getName()));
			try{
				// The method is invoked with no arguments, so it must take none.
				ReflectionUtils.makeAccessible(method);
				ReflectionUtils.invokeMethod(method, beanInstance);
				return null;
			} catch (IllegalArgumentException e) {
				// Method.invoke throws IllegalArgumentException on a parameter count mismatch;
				// wrapping it names the failing bean in the start-up error.
				throw new BeanInitializationException(MessageFormat.format("Post Initialization of bean {0} failed.", beanName), e);
			}
		}

		// Ordered by bean name, then method name, so the set drops the same method found twice.
		@Override
		public int compareTo(PostInitializingMethod o) {
			// With beans "alpha" and "beta" both having "init", alpha's task is submitted first;
			// with maxThread 1 they therefore run in that order.
			int result = beanName.compareTo(o.beanName);
			return result != 0 ? result : method.getName().compareTo(o.method.getName());
		}
	}
}
