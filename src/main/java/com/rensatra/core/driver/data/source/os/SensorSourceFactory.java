package com.rensatra.core.driver.data.source.os;

import dagger.internal.Factory;

/**
 * Holder shares one factory instance, but get() still returns a new LifecycleStates on every
 * call.
 */
public final class SensorSourceFactory implements Factory<LifecycleStates> {

    public static final class Holder {
        private static final SensorSourceFactory instance = new SensorSourceFactory();

        public static SensorSourceFactory instance() {
            return instance;
        }
    }
    @Override
    public final LifecycleStates get() {
        return new LifecycleStates();
    }

}
