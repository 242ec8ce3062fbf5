/*
 * Decides where the splash screen goes next. onResume picks the active site and its current user,
 * or sends the view to short-code entry or to login; otherwise it attaches a listener and
 * refreshes that user's preferences. A failed refresh either forces a re-login or continues to the
 * main screen with an error text. A successful refresh either shows the EULA dialog or starts the
 * site's source and metrics refresh, and the source refresh listener then opens the main screen.
 * onPause detaches both listeners from the users tracked in _userMap, which onResume refills.
 */
package com.telnoria.squeaks.presenter;

import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Sources;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.view.SplashView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqueaksSplashPresenter implements SplashPresenter
{
    private SplashView _view;
    /**
     * Users whose update listener is attached, keyed by user ID. onResume replaces the map and
     * adds at most one user; onPause, handleEULA and onEULAAgreeClicked walk it.
     */
    private Map<String,UserInfo> _userMap = new HashMap<>();
    /**
     * Failure text from a failed preference refresh, passed to navigateToMain. It starts null and
     * is only assigned in the failure branch of the user listener, and onResume does not reset it.
     */
    private String _errors = null;

    /**
     * Receives the result of the refreshPreferences call made in onResume.
     */
    private UserInfo.UpdateListener _userUpdateListener = new UserInfo.UpdateListener()
    {
        @Override
        public void onUpdate(boolean success, final UserInfo userInfo, NetworkHelper.FailReason failReason)
        {
            if(!success)
            {
                // NOT_AUTHORIZED returns early without reaching navigateToMain. Every other reason
                // stores its message and falls through to navigateToMain; for example, TIMEOUT
                // yields the timed-out text.
                switch(failReason)
                {
                    case NOT_AUTHORIZED:
                        _view.displayErrorMessage(
                                "Login credentials are no longer valid.\nRe-enter credentials.",
                                dialogInterface ->
                                {
                                    // This runs only when the error dialog is dismissed: the
                                    // user's site is logged out first, then the view goes to
                                    // login.
                                    userInfo.getSite().logout();
                                    _view.navigateToLogin();
                                }
                        );
                        return;

                    case NO_NETWORK_CONNECTION:
                        _errors = "Unable to load user preferences.\nThis device has no network connection.";
                        break;

                    case CONNECT_ERROR:
                        _errors = "Unable to load user preferences.\nUnable to connect to Squeaks.";
                        break;

                    case TIMEOUT:
                        _errors = "Unable to load user preferences.\nConnection with Squeaks timed out.";
                        break;

                    case NOT_FOUND:
                        _errors = "Unable to load user preferences.\nEndpoint not found.";
                        break;

                    case SERVER_ERROR:
                        _errors = "Unable to load user preferences.\nThe server suffered an internal error.";
                        break;

                    case JSON_ERROR:
                        _errors = "Unable to load user preferences.\nThe preferences data was malformed.";
                        break;

                    // Reasons without their own text append the reason's toString to the shared
                    // first line.
                    default:
                        _errors = "Unable to load user preferences.\n" + failReason;
                        break;
                }

                _view.navigateToMain(_errors);
                return;
            }

            // Source and metrics loading starts only once the EULA is acknowledged. The refresh
            // listener is attached before startRefresh is called.
            if(userInfo.getPreferences().isEulaAcknowledged())
            {
                userInfo.getSite().getSourceManager().addOnRefreshListener(_sourceRefreshListener);
                userInfo.getSite().getSourceManager().startRefresh();
                userInfo.getSite().getMetricsManager().load();
                userInfo.getSite().getMetricsManager().refresh();
                _view.setProgressText("Refreshing Source List...");
            }
            else
            {
                handleEULA();
            }
        }
    };

    /**
     * Runs when the site's sources finish refreshing, and moves on to the main screen with any
     * stored preference error.
     */
    private Sources.OnRefreshListener _sourceRefreshListener = new Sources.OnRefreshListener()
    {
        @Override
        public boolean onSourcesUpdate(Sources sources)
        {
            _view.navigateToMain(_errors);
            return false;
        }
    };

    public SqueaksSplashPresenter(SplashView view)
    {
        _view = view;
    }

    @Override
    public void onResume()
    {
        // A fresh map on each resume, so users from an earlier resume are not walked again by
        // onPause.
        _userMap = new HashMap<>();

        List<Site> sites = Sites.getSites();
        // With no sites configured, the user has to enter a short code first.
        if(sites.size() == 0)
        {
            _view.navigateToShortCode();
            return;
        }

        Site site = Sites.getActiveSite();
        // With no active site chosen, the first site in the list is made active and then read back
        // from Sites.
        if(site == null)
        {
            Sites.setActiveSite(sites.get(0).getID());
            site = Sites.getActiveSite();
        }

        UserInfo user = site.getCurrentUser();
        // A site without a current user needs login before its preferences can be fetched.
        if(user == null)
        {
            _view.navigateToLogin();
            return;
        }

        // The user is tracked before the listener is attached, so onPause can detach it while the
        // refresh is still pending.
        _userMap.put(user.getID(), user);
        user.addUpdateListener(_userUpdateListener);
        user.refreshPreferences();
        _view.setProgressText("Refreshing User Profile...");
    }

    @Override
    public void onPause()
    {
        // Detaches both listeners from every tracked user, so a result that arrives after the
        // pause does not drive navigation.
        for(UserInfo info : _userMap.values())
        {
            info.removeUpdateListener(_userUpdateListener);
            info.getSite().getSourceManager().removeOnRefreshListener(_sourceRefreshListener);
        }
    }

    @Override
    public void onSaveInstanceState()
    {
        //do nothing.
    }

    /**
     * Clears the progress text and detaches the preference listener before the dialog opens. The
     * source listener is only attached later, in onEULAAgreeClicked.
     */
    private void handleEULA()
    {
        _view.setProgressText("");

        //stop listening for preference updates while the EULA dialog is shown.
        for(UserInfo info : _userMap.values())
        {
            info.removeUpdateListener(_userUpdateListener);
        }

        _view.showEULADialog();
    }

    @Override
    public void onEULAAgreeClicked()
    {
        _view.dismissEULADialog();

        // For each tracked user, this records the acknowledgement and starts the same source and
        // metrics refresh as the acknowledged path in the user listener. It does not wait for the
        // acknowledgement result, and navigation to main then comes from _sourceRefreshListener.
        for(UserInfo info : _userMap.values())
        {
            info.getPreferences().acknowledgeEULA(new AckEULACallback());
            info.getSite().getSourceManager().addOnRefreshListener(_sourceRefreshListener);
            info.getSite().getSourceManager().startRefresh();
            info.getSite().getMetricsManager().load();
            info.getSite().getMetricsManager().refresh();
            _view.setProgressText("Refreshing Source List...");
        }
    }

    @Override
    public void onEULADisagreeClicked()
    {
        _view.dismissEULADialog();
        // Declining logs out of the active site and returns to login, or calls terminate when
        // there is no active site.
        Site activeSite = Sites.getActiveSite();
        if(activeSite == null)
        {
            _view.terminate();
        }
        else
        {
            activeSite.logout();
            _view.navigateToLogin();
        }
    }

    /**
     * Result callback for acknowledgeEULA that ignores the outcome: success and failure both only
     * remove the instance from _instances.
     */
    private static class AckEULACallback implements UserInfo.ChangePreferencesCallback
    {
        //keeps pending callbacks strongly reachable until they complete.
        private static final List<AckEULACallback> _instances = new ArrayList<>();

        AckEULACallback()
        {
            _instances.add(this);
        }

        @Override
        public void onSuccess()
        {
           _instances.remove(this);
        }

        @Override
        public void onFailure()
        {
            _instances.remove(this);
        }
    }
}
