/*
 * Hosts a screen through a delegate created by createDelegate(): the delegate supplies the layout,
 * receives the ButterKnife bindings and gets onCreate, onResume, onDestroy and back presses
 * forwarded to it. Fragments in fragment_container form one back stack; showFragment resets it so
 * the tab is the only entry, and pages opened later stack above it.
 */
package com.lorvidor.main.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorvidor.main.R;
import com.lorvidor.main.activity.BaseActivityIntf;
import com.lorvidor.page.base.BaseFragment;

/**
 * 宿主 Activity：由 createDelegate() 给出的界面代理决定布局和行为。
 * 标签页放在 fragment_container 里，是回退栈的第一项；页面打开后压在它上面。
 */
public class BaseActivity extends AppCompatActivity {

    public BaseActivityIntf delegate;
    public Unbinder unbinder;

    public BaseActivityIntf createDelegate() {
        return new BaseActivityIntf(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate has to exist before setContentView, because it supplies the layout id.
        delegate = createDelegate();
        setContentView(delegate.getLayoutId());
        // Binding needs the content view in place, and it runs before delegate.onCreate so the
        // delegate's fields are ready when it starts.
        unbinder = ButterKnife.bind(delegate, this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onDestroy() {
        // The delegate shuts down while its bound views are still set, and unbind then clears
        // them.
        delegate.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 先交给最上面的页面，再交给界面代理
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The top fragment gets the first chance at the back press; a true result stops here.
        if (top instanceof BaseFragment
                && ((BaseFragment) top).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        if (delegate.onBackPressed()) {
            return;
        }
        // The tab plus one opened page gives a count of 2, so the page is popped. With only the
        // tab the count is 1, and the activity finishes rather than leaving the container empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * 清空回退栈，把标签页作为第一项放入容器
     */
    public void showFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping inclusively from the first entry removes every entry, so the new fragment
            // becomes entry 0.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The fragment manager's factory creates the fragment, the same way the system recreates
        // it after a restore.
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), clazz.getName());
        fragment.setArguments(bundle);
        // The tab goes onto the back stack under its class name, which is why a count of 1 means
        // only the tab is showing.
        fm.beginTransaction()
                .add(R.id.fragment_container, fragment, clazz.getName())
                .addToBackStack(clazz.getName())
                .commit();
    }

    public void switchFragment(Class<? extends Fragment> clazz) {
        showFragment(clazz, null);
    }
}
