/*
 * Login page: it sends the typed email and password to UserManager and shows a message dialog if
 * login fails. On success it either returns to the page that opened it or moves on to the
 * discussion list; the backStackAware argument decides which.
 */
package com.zenradex.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.zenradex.app.R;
import com.zenradex.app.dialogs.MessageDialog;
import com.zenradex.core.util.BundleBuilder;
import com.zenradex.core.web.AuthenticationResult;

public class LoginFragment extends AppFragment {
    private boolean isBackStackAware;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setName(R.string.page_title_login);
        Bundle args = getArguments();
        // Without arguments, as when made with new LoginFragment(), the page is not back-stack
        // aware.
        isBackStackAware = args != null && args.getBoolean("backStackAware", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText email = (EditText) v.findViewById(R.id.login_email);
        final EditText password = (EditText) v.findViewById(R.id.login_password);
        v.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getApp().getUserManager().login(email.getText().toString(), password.getText().toString(),
                        new Response.Listener<AuthenticationResult>() {
                            @Override
                            public void onResponse(AuthenticationResult response) {
                                // The reply can arrive after the user has left, so nothing is
                                // touched once the view is gone.
                                if (!isAlive()) return;
                                // The failure dialog goes through this page's child fragment
                                // manager. If the caller pushed this page with
                                // createBackStackAware, success pops back to that caller;
                                // otherwise it navigates forward.
                                if (!response.isSuccessful())
                                    MessageDialog.create(getContext(), R.string.page_title_login, R.string.login_failed, R.string.action_ok)
                                            .show(getChildFragmentManager());
                                else if (isBackStackAware)
                                    navigateBack();
                                else
                                    navigate(new DiscussionFragment());
                            }
                        });
            }
        });
        return v;
    }

    public static LoginFragment createBackStackAware() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(new BundleBuilder().putBoolean("backStackAware", true).toBundle());
        return fragment;
    }
}
