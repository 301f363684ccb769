package smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class SmokeTest {
    @Test
    public void boots() {
        assertEquals("Insta Camera", RuntimeEnvironment.getApplication().getString(com.misanix.photoeditor.teamone.R.string.app_name));
    }
}
