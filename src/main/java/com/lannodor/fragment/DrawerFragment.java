/*
 * Builds the home screen's side menu and hands each item's click to the hosting activity, passing
 * the clicked view's id. A switch reflects the app-wide connected and connect-attempted flags
 * whenever updateSwitch runs.
 */
package com.lannodor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.lannodor.Application;
import com.lannodor.R;

/** The home screen's side menu; each item's click goes to the activity's DrawerListener. */
public class DrawerFragment extends Fragment {

    public interface DrawerListener {
        void onDrawerListener(int id);
    }

    private static final int[] ITEMS = {R.id.tv_support, R.id.tv_terms_of_service, R.id.tv_disclaimer,
            R.id.tv_privacy_policy, R.id.menu_copy, R.id.menu_mail, R.id.tv_logout, R.id.tv_disconnect};

    private DrawerListener listener;
    private CompoundButton vpnSwitch;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // DrawerListener.
        listener = (DrawerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        for (int id : ITEMS) {
            // Each item reports its own view id, so the host tells items apart by id, such as
            // R.id.tv_logout.
            view.findViewById(id).setOnClickListener(v -> listener.onDrawerListener(v.getId()));
        }
        vpnSwitch = view.findViewById(R.id.switch_vpn);
        // Sets the switch once from the current flags; vpnSwitch is null until onCreateView runs,
        // so updateSwitch can only be called after that.
        updateSwitch();
        return view;
    }

    /** The switch is on while the VPN is connected or being connected. */
    public void updateSwitch() {
        vpnSwitch.setChecked(Application.isConnected || Application.isConnectAttempted);
    }
}
