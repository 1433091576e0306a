/*
 * Builds a container with one constant and one context-derived library version and prints the
 * header that HeartBeatInfoComponent creates from it; LibraryVersionTest shares its static
 * container helper.
 */
package app.libraryversion;

import android.content.Context;

import components.Component;
import components.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

/** The README's example: run by its command, left out of the test run. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void printHeader() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentContainer container = container(context,
                LibraryVersionComponents.createConstant("lojista-printing", "1.2.0"),
                LibraryVersionComponents.createFromContext("android-target",
                        ctx -> String.valueOf(ctx.getApplicationInfo().targetSdkVersion)));
        HeartBeatInfo info = (HeartBeatInfo) HeartBeatInfoComponent.INSTANCE.create(container);
        System.out.println(info.getHeartBeatHeader());
    }

    /** The caller's container: hands out the Context and makes each registered component. */
    static ComponentContainer container(Context context, Component<?>... components) {
        return new ComponentContainer() {
            @Override
            public <T> T get(Class<T> type) {
                // get serves only the Context, for any type the application context is an instance
                // of; every other type resolves to null.
                return type.isInstance(context) ? type.cast(context) : null;
            }

            @Override
            public <T> Set<T> setOf(Class<T> type) {
                Set<T> made = new LinkedHashSet<>();
                for (Component<?> component : components) {
                    // Matching uses identity on the Class, so a component registered under a
                    // subtype or supertype is not included.
                    if (component.providedInterface == type) {
                        // Each setOf call runs the factories again, so values are made fresh each
                        // time, and the LinkedHashSet keeps registration order.
                        made.add(type.cast(component.factory.create(this)));
                    }
                }
                return made;
            }
        };
    }
}
