// Stand-in for AndroidX's Fragment: a framework android.app.Fragment whose lifecycle calls reach
// the shrunk hooks n0 (create), r0 (create view), L0 (view created), s0 (destroy), D0 (pause),
// K0 (stop), i0 (activity result) and u1 (visible hint), with the shrunk accessors w() context,
// l1() activity, t() arguments, s1() set arguments, S() string, D1() start activity, K() resources.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        n0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return r0(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L0(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s0();
    }

    @Override
    public void onPause() {
        super.onPause();
        D0();
    }

    @Override
    public void onStop() {
        super.onStop();
        K0();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        i0(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        u1(isVisibleToUser);
    }

    // Lifecycle hooks: subclasses override the ones they need; by default they add nothing.

    public void n0(Bundle savedInstanceState) {
    }

    public View r0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void L0(View view, Bundle savedInstanceState) {
    }

    public void s0() {
    }

    public void D0() {
    }

    public void K0() {
    }

    public void i0(int requestCode, int resultCode, Intent data) {
    }

    public void u1(boolean isVisibleToUser) {
    }

    public Context w() {
        return getContext();
    }

    public Activity l1() {
        return getActivity();
    }

    public Bundle t() {
        return getArguments();
    }

    public void s1(Bundle args) {
        setArguments(args);
    }

    public String S(int resId) {
        return getString(resId);
    }

    public void D1(Intent intent) {
        startActivity(intent);
    }

    public Resources K() {
        return getResources();
    }
}
