/*
 * Supplies LifecycleStates objects to injected code through a typed Factory. The factory takes no
 * constructor arguments and holds no fields, so callers reach it through InstanceHolder instead of
 * building their own.
 */
package com.rensatra.core.driver.data.source.os;

import dagger.internal.Factory;

/**
 * InstanceHolder shares one factory instance, but get() still returns a new LifecycleStates on every
 * call.
 */
public final class LifecycleStatesFactory implements Factory<LifecycleStates> {

    public static final class InstanceHolder {
        private static final LifecycleStatesFactory instance = new LifecycleStatesFactory();

        public static LifecycleStatesFactory getInstance() {
            return instance;
        }
    }
    @Override
    public final LifecycleStates get() {
        return new LifecycleStates();
    }

}
