package com.rensatra.core.driver.data.source.os;

import dagger.internal.Factory;

/**
 * SensorHolder shares one factory instance, but get() still returns a new LifecycleStates on every
 * call.
 */
public final class SensorSourceFactory implements Factory<LifecycleStates> {

    public static final class SensorHolder {
        private static final SensorSourceFactory instance = new SensorSourceFactory();

        public static SensorSourceFactory getInstance() {
            return instance;
        }
    }
    @Override
    public final LifecycleStates get() {
        return new LifecycleStates();
    }

}
