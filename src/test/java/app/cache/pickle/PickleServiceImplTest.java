/*
 * Round-trips a plain object through PickleServiceImpl at a path whose login directory does not
 * exist yet. A missing file reads as null, and a saved object reads back field by field. Saving
 * null leaves the earlier file in place, and clear deletes the file so reading gives null again.
 */
package app.cache.pickle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickleServiceImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A static nested class with only the default no-argument constructor and two package-private
     * fields, which are what the read-back checks.
     */
    public static class Model {
        String name;
        long uid;
    }

    @Test
    public void savedObjectReadsBackUntilClearedAndNullWritesNothing() {
        PickleServiceImpl pickles = new PickleServiceImpl();
        String path = new File(folder.getRoot(), "login/loginresult.cache").getPath();
        assertNull(pickles.deserialize(path, Model.class));
        Model model = new Model();
        model.name = "n";
        model.uid = 7;
        pickles.serialize(path, model);
        Model read = pickles.deserialize(path, Model.class);
        assertEquals("n", read.name);
        assertEquals(7, read.uid);

        pickles.serialize(path, null);
        assertEquals("n", pickles.deserialize(path, Model.class).name);

        pickles.clear(path);
        assertFalse(new File(path).exists());
        assertNull(pickles.deserialize(path, Model.class));
    }
}
