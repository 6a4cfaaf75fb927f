/*
 * Checks that BaseApplication's controller is one shared instance, and that its settings flag
 * follows the licence warning while the licence check stays false.
 */
package com.obralix.filemanager.filemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obralix.filemanager.utils.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

  @Test
  public void startsUnlicensedWithTheWarningUntilItIsDismissed() {
    BaseApplication app = BaseApplication.getInstance();
    // getController() returns the same instance on each call.
    assertSame(app.getController(), app.getController());
    // Not installed by the Play Store: the licence warning is pending.
    assertFalse(LicenseChecker.isLicensed(app));
    assertTrue(app.settings);

    LicenseChecker.dismissWarning(app);
    // The flag only changes after loadSettings() reads the dismissal again.
    app.loadSettings();
    assertFalse(app.settings);
    // Dismissing the warning does not license the copy.
    assertFalse(LicenseChecker.isLicensed(app));
  }
}
