/*
 * Renders one site row in a list and runs its login, logout and delete actions through dialogs.
 * getView inflates or reuses the row, keeps references to its state icon, status text and
 * login/logout button, and fills them from the Site. configureLoginLogoutImageView then swaps the
 * button's icon, text and click handler between the login and logout listeners. A login goes from
 * the button to a popup built by initLoginWindow, whose button calls Site.login and shows a
 * progress dialog that _loginListener dismisses when the result arrives. The constructor
 * subscribes to network-state refreshes, so onStateRefreshEnd can repaint the state icon once
 * views are bound.
 */
package com.telnoria.squeaks.ui.listview.site;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.ui.listview.ListViewItem;
import com.telnoria.squeaks.ui.listview.ViewHolder;

public class SiteListViewItem implements ListViewItem, SiteNetworkStateManager.OnStateRefreshEndListener {
    /**
     * Taken from the first getView call only, and it supplies the Context for every dialog and
     * popup. All click listeners are attached in getView after it is set.
     */
    private ViewGroup _parent;
    private Site _site;
    private LayoutInflater _layoutInflater;
    /**
     * Created by the login popup's button and dismissed by _loginListener on either outcome; null
     * until a login has been attempted.
     */
    private AlertDialog _progressDialog;

    // views of the list item
    private ImageView _connectivityStateImageView;
    /**
     * These view fields point at the most recently bound row view, so later state and login
     * updates go to whichever view getView bound last.
     */
    private TextView _statusTextView;
    private ImageView _loginLogoutImageView;

    private View.OnClickListener _logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logging out needs a confirmation, then flips the row to the logged-out look at once
            // instead of waiting for a callback.
            new AlertDialog.Builder(_parent.getContext())
                    .setTitle("Logout?")
                    .setMessage(String.format("Are you sure you want to log out of site '%s'?", _site.getName()))
                    .setPositiveButton("Yes", (dialog1, which1) -> {
                        _site.logout();
                        configureLoginLogoutImageView(false);
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    private View.OnClickListener _loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is only offered when the network state manager reports some connection;
            // with NONE a message is shown instead.
            if(_site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                new AlertDialog.Builder(_parent.getContext())
                        .setMessage("There is no available connection to the site.")
                        .setNeutralButton("OK", null)
                        .show();
            } else {
                PopupWindow loginWindow = initLoginWindow();
                loginWindow.showAtLocation(_parent, Gravity.CENTER, 0, 0);
            }
        }
    };

    private Site.LoginListener _loginListener = new Site.LoginListener() {
        @Override
        public void onLoginResult(boolean successfulLogin, final Site site, String errorMsg) {
            // On failure the error text is shown and the progress dialog is closed; returning
            // early leaves the button in its login state.
            if(!successfulLogin) {
                new AlertDialog.Builder(_parent.getContext())
                        .setMessage(errorMsg)
                        .setNeutralButton("OK", null)
                        .show();
                if(_progressDialog != null) {
                    if(_progressDialog.isShowing()) {
                        _progressDialog.dismiss();
                    }
                }
                return;
            }
            new AlertDialog.Builder(_parent.getContext())
                    .setMessage("Login successful!")
                    .setNeutralButton("OK", null)
                    .show();
            // On success the row switches to the logged-in status and the logout handler before
            // the progress dialog is closed.
            configureLoginLogoutImageView(true);
            if(_progressDialog != null) {
                if(_progressDialog.isShowing()) {
                    _progressDialog.dismiss();
                }
            }
        }
    };


    public SiteListViewItem(Site site) {
        _site = site;
        // Registered once for the item's lifetime, so refreshes keep arriving whether or not a row
        // view is currently bound.
        _site.getNetworkStateManager().addOnStateRefreshEndListener(this);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only the first parent is kept, even if later calls pass another.
        if(_parent == null)
            _parent = parent;

        // The inflater is also kept in _layoutInflater, which initLoginWindow uses to build the
        // popup, so it is kept for a recycled row view too.
        LayoutInflater inflater = (LayoutInflater) SqueaksApplication.getApplicationInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _layoutInflater = inflater;
        if(convertView == null) {
            if (inflater != null) {
                // Passing false takes layout params from the parent without attaching the view,
                // which the list does itself.
                convertView = inflater.inflate(R.layout.li_settings_site, parent, false);
            }
        }
        // Without an inflater service and with no view to recycle, the row cannot be built and
        // null is returned.
        if(convertView == null)
            return null;

        ImageView stateImageView = ViewHolder.get(convertView, R.id.liss_image_state);
        TextView siteNameTextView = ViewHolder.get(convertView, R.id.liss_text_site_name);
        TextView statusTextView = ViewHolder.get(convertView, R.id.liss_text_status);
        ImageView loginLogoutImageView = ViewHolder.get(convertView, R.id.liss_button_login_logout);
        ImageView deleteSiteImageView = ViewHolder.get(convertView, R.id.liss_button_delete);

        // The delete handler is reattached on every bind, and the site is only deleted after the
        // user confirms.
        deleteSiteImageView.setOnClickListener(v -> {
            new AlertDialog.Builder(_parent.getContext())
                    .setTitle("Delete Site?")
                    .setMessage(String.format("Are you sure you want to delete site '%s'?", _site.getName()))
                    .setPositiveButton("Yes", (dialog, which) -> _site.delete())
                    .setNegativeButton("No", null)
                    .show();
        });

        _loginLogoutImageView = loginLogoutImageView;
        _statusTextView = statusTextView;
        _connectivityStateImageView = stateImageView;

        setStateImageView();

        siteNameTextView.setText(_site.getName());
        configureLoginLogoutImageView(_site.isLoggedIn());

        return convertView;
    }

    /**
     * The flag decides both the status text and which listener the button carries, so one call
     * keeps the text, icon and click action in step.
     */
    private void configureLoginLogoutImageView(boolean isLoggedIn) {
        // nothing to configure until the views have been bound
        if(_statusTextView == null || _loginLogoutImageView == null)
            return;

        if(isLoggedIn) {
            _statusTextView.setText(SqueaksApplication.getApplicationInstance().getString(R.string.liss_status_logged_in));
            _loginLogoutImageView.setImageResource(R.drawable.ic_logout);
            _loginLogoutImageView.setContentDescription(SqueaksApplication.getApplicationInstance().getString(R.string.liss_login_button_content));
            _loginLogoutImageView.setOnClickListener(_logoutClickListener);
        } else {
            _statusTextView.setText(SqueaksApplication.getApplicationInstance().getString(R.string.liss_status_logged_out));
            _loginLogoutImageView.setImageResource(R.drawable.ic_login);
            _loginLogoutImageView.setContentDescription(SqueaksApplication.getApplicationInstance().getString(R.string.liss_logout_button_content));
            _loginLogoutImageView.setOnClickListener(_loginClickListener);
        }
    }

    /**
     * Maps the manager's current state to an icon and a spoken description; only NONE, LOCAL and
     * REMOTE are handled, and any other value leaves the icon as it was.
     */
    private void setStateImageView() {
        SiteNetworkState state = _site.getNetworkStateManager().getState();
        switch(state) {
            case NONE:
                _connectivityStateImageView.setImageResource(R.drawable.ic_none);
                _connectivityStateImageView.setContentDescription(SqueaksApplication.getApplicationInstance().getString(R.string.liss_state_image_content_none));
                break;
            case LOCAL:
                _connectivityStateImageView.setImageResource(R.drawable.ic_factory);
                _connectivityStateImageView.setContentDescription(SqueaksApplication.getApplicationInstance().getString(R.string.liss_state_image_content_local));
                break;
            case REMOTE:
                _connectivityStateImageView.setImageResource(R.drawable.ic_cloud_outline);
                _connectivityStateImageView.setContentDescription(SqueaksApplication.getApplicationInstance().getString(R.string.liss_state_image_content_remote));
                break;
        }
    }

    @Override
    public void onStateRefreshEnd(SiteNetworkStateManager siteNetworkStateManager) {
        // Refreshes can finish before getView has ever bound the row, so there is no icon to
        // update yet.
        if(_connectivityStateImageView == null)
            return;
        setStateImageView();
    }

    private PopupWindow initLoginWindow() {
        PopupWindow loginWindow = new PopupWindow(_parent.getContext());
        // Inflated with no root, so the popup sizes the content itself through the WRAP_CONTENT
        // settings below.
        final LinearLayout layout = (LinearLayout) _layoutInflater.inflate(R.layout.df_login, null);

        Button loginButton = layout.findViewById(R.id.dfl_button_login);
        loginButton.setOnClickListener(view -> {
            EditText usernameField = layout.findViewById(R.id.dfl_field_username);
            EditText passwordField = layout.findViewById(R.id.dfl_field_password);
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            // The listener is registered on each press, just before the login starts, so the
            // result reaches this row.
            _site.registerLoginListener(_loginListener);
            _site.login(username, password);
            // Not cancelable, so only _loginListener can close it once a result arrives.
            _progressDialog = new AlertDialog.Builder(_parent.getContext())
                    .setMessage("Logging in...")
                    .setCancelable(false)
                    .show();
            loginWindow.dismiss();
        });

        loginWindow.setClippingEnabled(false);
        loginWindow.setContentView(layout);
        loginWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loginWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the username and password fields can take keyboard input.
        loginWindow.setFocusable(true);

        return loginWindow;
    }
}
