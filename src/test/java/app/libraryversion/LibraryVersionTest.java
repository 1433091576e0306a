/*
 * Checks how HeartBeatInfoComponent builds its header from the container's LibraryInfo set plus
 * the shared HeartBeatStore, and when LibraryVersionComponents reads values and checks its
 * arguments.
 */
package app.libraryversion;

import android.content.Context;

import components.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void headerListsTheContainersLibrariesThenTheSharedStore() {
        ComponentContainer container = ReadmeExample.container(context,
                LibraryVersionComponents.createConstant("printing", "1.2.0"),
                LibraryVersionComponents.createConstant("alerts", "3"));
        // Clearing the singleton keeps other tests' entries out; the later getInfos call relies on
        // create having made a fresh store.
        HeartBeatStore.instance = null;
        HeartBeatInfo info = (HeartBeatInfo) HeartBeatInfoComponent.INSTANCE.create(container);
        assertEquals("printing/1.2.0 alerts/3", info.getHeartBeatHeader());

        // The header reflects the store at each call, so a library added after creation still
        // appears, after the container's ones.
        HeartBeatStore.instance.getInfos().add(new LibraryVersion("fire-core", "20.1"));
        assertEquals("printing/1.2.0 alerts/3 fire-core/20.1", info.getHeartBeatHeader());
    }

    @Test
    public void contextVersionIsReadWhenTheFactoryRunsAndNullsAreRejected() {
        String[] seen = new String[1];
        ComponentContainer container = ReadmeExample.container(context, LibraryVersionComponents.createFromContext("app",
                ctx -> seen[0] = ctx.getPackageName()));
        // The context lambda has not run yet: it runs only when setOf calls the factory.
        assertEquals(null, seen[0]);
        LibraryInfo made = container.setOf(LibraryInfo.class).iterator().next();
        assertEquals("com.garlevel.lojista", made.getVersion());
        assertEquals(new LibraryVersion("app", "com.garlevel.lojista"), made);

        // A null name or version is rejected when the component is created, not later.
        assertThrows(NullPointerException.class, () -> LibraryVersionComponents.createConstant(null, "1"));
        assertThrows(NullPointerException.class, () -> LibraryVersionComponents.createConstant("a", null));
    }
}
