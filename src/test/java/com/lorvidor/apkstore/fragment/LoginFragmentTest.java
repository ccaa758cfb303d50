/*
 * Logs in through LoginFragment against the local StoreServer: first with a work id the server
 * rejects, checking the error toast and that the screen stays open, then with a known one,
 * checking that Constants holds the returned work id, phone id and name, that MainActivity
 * finishes and starts itself again with type 2, and that openMainAfterLogin is cleared.
 */
package com.lorvidor.apkstore.fragment;

import static com.lorvidor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvidor.AppTestSupport;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppTestSupport {

    @Test
    public void logsInAgainstTheStoreAndOpensTheMainScreen() {
        // Starts logged out with openMainAfterLogin set, the state in which the test expects a
        // successful login to reopen the main screen.
        Constants.setUserInfo(0, 0, "", InstallUtil.defaultInstallType);
        Constants.openMainAfterLogin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        BaseFragment tab = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The login page opens over the first tab; running the transactions creates its views
        // before the test types into them.
        LoginFragment login = (LoginFragment) tab.openPage(LoginFragment.class);
        main.getSupportFragmentManager().executePendingTransactions();

        login.phoneNumber.setText("999999");
        login.btnLogin.performClick();
        // The login request runs off the main thread, so the toast is awaited, not read at once.
        assertEquals("登录失败: 工号不存在![2]", waitFor(ShadowToast::getTextOfLatestToast));
        assertFalse(main.isFinishing());

        login.phoneNumber.setText("123456");
        login.btnLogin.performClick();
        // Finishing the activity marks the second login's success; waitFor polls isFinishing until
        // it is true.
        waitFor(main::isFinishing);
        assertEquals(123456, Constants.workId);
        assertEquals(1001, Constants.phoneId);
        assertEquals("张三", Constants.userName);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", -1));
        assertFalse(Constants.openMainAfterLogin);
    }
}
