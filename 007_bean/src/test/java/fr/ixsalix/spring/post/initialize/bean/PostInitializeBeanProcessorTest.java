package fr.ixsalix.spring.post.initialize.bean;

import static org.junit.Assert.assertEquals;

import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

public class PostInitializeBeanProcessorTest {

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

    @Test
    public void runsEachOrderAfterTheLowerOnes() {
        new AnnotationConfigApplicationContext(Config.class).close();
        assertEquals(Arrays.asList("order 1", "order 2", "bean order 3"), CALLS);
    }
}
