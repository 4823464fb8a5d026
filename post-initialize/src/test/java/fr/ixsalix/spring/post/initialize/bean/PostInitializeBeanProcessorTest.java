/*
 * Tests that the post-initialize processor, running inside a real Spring context, calls annotated
 * methods and PostInitializeBean callbacks in ascending order, calls each one exactly once, and
 * fails the start-up when one of them throws. Each test builds a context from one nested
 * configuration and closes it at once. Called methods record themselves in the shared CALLS list,
 * and the assertions read that list.
 */
package fr.ixsalix.spring.post.initialize.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

public class PostInitializeBeanProcessorTest {

    /**
     * Shared by all tests and emptied before each one. A copy-on-write list keeps additions made
     * from any thread without extra locking.
     */
    static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    @Configuration
    static class Config {
        @Bean
        public PostInitializeBeanProcessor processor() {
            return new PostInitializeBeanProcessor();
        }

        @Bean
        public Late late() {
            return new Late();
        }

        @Bean
        public Early early() {
            return new Early();
        }

        @Bean
        public PostInitializeBean orderedBean() {
            return new OrderedBean();
        }
    }

    public static class Late {
        @PostInitialize(order = 2)
        public void run() {
            CALLS.add("order 2");
        }
    }

    public static class Early {
        @PostInitialize(order = 1)
        public void run() {
            CALLS.add("order 1");
        }
    }

    /**
     * Its order comes from getOrder rather than an annotation. At 3, it is expected to run after
     * the annotated methods of orders 1 and 2.
     */
    static class OrderedBean implements PostInitializeBean, Ordered {
        @Override
        public void postInitialize() {
            CALLS.add("bean order 3");
        }

        @Override
        public int getOrder() {
            return 3;
        }
    }

    @Configuration
    static class OneGroupConfig {
        @Bean
        public PostInitializeBeanProcessor processor() {
            PostInitializeBeanProcessor processor = new PostInitializeBeanProcessor();
            // Even with the limit set to one, the test expects all four order-0 methods to run
            // exactly once.
            processor.setMaxThread(1);
            return processor;
        }

        @Bean
        public PostInitializeBean first() {
            return new AnnotatedBean("first");
        }

        @Bean
        public PostInitializeBean second() {
            return new AnnotatedBean("second");
        }

        @Bean
        public PostInitializeBean third() {
            return new AnnotatedBean("third");
        }

        @Bean
        public Hidden hidden() {
            return new Hidden();
        }
    }

    @Configuration
    static class FailingConfig {
        @Bean
        public PostInitializeBeanProcessor processor() {
            return new PostInitializeBeanProcessor();
        }

        @Bean
        public Failing failing() {
            return new Failing();
        }

        @Bean
        public Late late() {
            return new Late();
        }
    }

    static class AnnotatedBean implements PostInitializeBean {
        private final String name;

        AnnotatedBean(String name) {
            this.name = name;
        }

        /**
         * This method is both the interface callback and annotated. The test expects one record
         * per bean, not two.
         */
        @Override
        @PostInitialize
        public void postInitialize() {
            CALLS.add(name);
        }
    }

    public static class Hidden {
        /**
         * Although this method is private, the test still expects it to be called.
         */
        @PostInitialize
        private void run() {
            CALLS.add("hidden");
        }
    }

    public static class Failing {
        @PostInitialize(order = 1)
        public void run() {
            // The assertion at the end of the failing test compares the exception's message
            // against this text.
            throw new IllegalStateException("no data");
        }
    }

    @Before
    public void clearCalls() {
        CALLS.clear();
    }

    @Test
    public void runsEachOrderAfterTheLowerOnes() {
        new AnnotationConfigApplicationContext(Config.class).close();
        // Early's order 1 runs first, then Late's 2, then OrderedBean's 3, whatever the order in
        // which the beans are declared.
        assertEquals(Arrays.asList("order 1", "order 2", "bean order 3"), CALLS);
    }

    @Test
    public void runsEachMethodOfALargeGroupOnceEvenWhenPrivate() {
        new AnnotationConfigApplicationContext(OneGroupConfig.class).close();
        // A size of four rules out duplicate calls. containsAll ignores the order, since every
        // method here has order 0.
        assertEquals(4, CALLS.size());
        assertTrue(CALLS.containsAll(Arrays.asList("first", "second", "third", "hidden")));
    }

    @Test
    public void aFailingMethodFailsTheStartAndStopsLaterOrders() {
        try {
            new AnnotationConfigApplicationContext(FailingConfig.class).close();
            // Reached only if the context started without an exception.
            fail("the start-up went on");
        } catch (BeanInitializationException e) {
            assertEquals("no data", e.getCause().getMessage());
        }
        // An empty list shows that Late's order-2 method never ran after the order-1 failure.
        assertEquals(0, CALLS.size());
    }
}
