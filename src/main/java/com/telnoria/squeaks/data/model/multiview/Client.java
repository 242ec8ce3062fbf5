/*
 * Represents one multiview client on a site, parsed from JSON into identity fields, optional
 * Bounds and an optional Info status snapshot. updateSelf fills every field and runs both in the
 * constructor and whenever a refresh reply arrives, so a Client is updated in place. Control
 * actions post an empty JSON body to a sub-path of the client and then, through _actionCallback,
 * start refresh; its GetClientObjectCallback reloads the fields and reports back with this same
 * Client. getClientsFromSiteAsync lists all clients of a site.
 */
package com.telnoria.squeaks.data.model.multiview;

import com.telnoria.squeaks.data.model.JSONSerializable;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Client extends JSONSerializable
{
	private static final String JSON_BOUNDS           = "bounds";
	private static final String JSON_CHANNEL_ID       = "channelID";
	private static final String JSON_DESCRIPTION      = "description";
	private static final String JSON_ID               = "id";
	private static final String JSON_IP_ADDRESS       = "ipAddress";
	private static final String JSON_NAME             = "name";
	private static final String JSON_CHANNEL_NAME     = "channelName";
	private static final String JSON_IS_ACTIVE        = "isActive";
	private static final String JSON_LAST_MESSAGE     = "lastMessage";


	private String _id;
	private String _name;
	private String _channelID;
	private String _channelName;
	private String _ipAddress;
	private Bounds _bounds;
	private String _description;
	private Info   _info;
	private boolean _isActive;


	public Site getSite()
	{
		return _site;
	}

	public String getID()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public String getChannelID()
	{
		return _channelID;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public Bounds getBounds()
	{
		return _bounds;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getChannelName()
	{
		return _channelName;
	}

	public boolean isActive()
	{
		return _isActive;
	}

	/**
	 * Only changes the local value. Nothing here sends it to the site, and the next refresh
	 * overwrites it from the reply.
	 */
	public void setChannelID( String channelID )
	{
		_channelID = channelID;
	}

	public void setChannelName( String channelName )
	{
		_channelName = channelName;
	}

	public static class Bounds
	{
		private static final String JSON_X      = "x";
		private static final String JSON_Y      = "y";
		private static final String JSON_WIDTH  = "width";
		private static final String JSON_HEIGHT = "height";


		private int _x;
		private int _y;
		private int _width;
		private int _height;

		/**
		 * Each of the four integer keys defaults to 0 when absent.
		 */
		public Bounds( JSONObject bounds )
		{
			_x      = bounds.optInt( JSON_X );
			_y      = bounds.optInt( JSON_Y );
			_width  = bounds.optInt( JSON_WIDTH );
			_height = bounds.optInt( JSON_HEIGHT );
		}
	}

	/**
	 * Holds the status snapshot from the "info" object. Strings fall back to null and numbers to
	 * 0, 0.0 or false, using the third argument passed to the inherited safeGetField.
	 */
	public static class Info
	{
		private String _id;
		private String _timestamp;
		private double _cpuUsage;
		private double _availableRAM;
		private double _installRAM;
		private int    _totalMemoryUsageByAllSqueaksTVProcessesInMB;
		private String _osFullName;
		private String _osVersion;
		private String _version;
		private double _totalDiskSpaceInGB;
		private double _availableDiskSpaceInGB;
		private boolean _isPaused;


		public String getID()
		{
			return _id;
		}

		public String getTimestamp()
		{
			return _timestamp;
		}

		public double getCpuUsage()
		{
			return _cpuUsage;
		}

		public double getAvailableRAM()
		{
			return _availableRAM;
		}

		public double getInstallRAM()
		{
			return _installRAM;
		}

		public int getTotalMemoryUsageByAllSqueaksTVProcessesInMB()
		{
			return _totalMemoryUsageByAllSqueaksTVProcessesInMB;
		}

		public String getOSFullName()
		{
			return _osFullName;
		}

		public String getOSVersion()
		{
			return _osVersion;
		}

		public String getVersion()
		{
			return _version;
		}

		public double getTotalDiskSpaceInGB()
		{
			return _totalDiskSpaceInGB;
		}

		public double getAvailableDiskSpaceInGB()
		{
			return _availableDiskSpaceInGB;
		}

		public boolean isPaused()
		{
			return _isPaused;
		}

		public Info( JSONObject info )
		{
			_id                                           = (String)safeGetField( info, "id", null );
			_timestamp                                    = (String)safeGetField( info, "timestamp", null );
			_cpuUsage                                     = (double)safeGetField( info, "cpuUsage", 0.0 );
			_availableRAM                                 = (double)safeGetField( info, "availableRAM", 0.0 );
			_installRAM                                   = (double)safeGetField( info, "installRAM", 0.0 );
			// Read from the key "totalMemoryUsageByAllMultiViewProcessesInMB", so the server's key
			// differs from this field's name.
			_totalMemoryUsageByAllSqueaksTVProcessesInMB  = (int)safeGetField( info, "totalMemoryUsageByAllMultiViewProcessesInMB", 0 );
			_osFullName                                   = (String)safeGetField( info, "osFullName", null );
			_osVersion                                    = (String)safeGetField( info, "osVersion", null );
			_version                                      = (String)safeGetField( info, "version", null );
			_totalDiskSpaceInGB                           = (double)safeGetField( info, "totalDiskSpaceInGB", 0.0 );
			_availableDiskSpaceInGB                       = (double)safeGetField( info, "availableDiskSpaceInGB", 0.0 );
			_isPaused                                     = (boolean)safeGetField( info, "isPaused", false );
		}
	}


	/**
	 * The site given at construction, passed to every NetworkHelper request this object makes.
	 */
	private Site _site;

	public Info getInfo()
	{
		return _info;
	}

	private void updateSelf( JSONObject jsonObject )
	{
		// Overwrites every field from the object, so a key missing from a refresh reply clears the
		// old value: strings become "", bounds and info become null, and isActive becomes false.
		_id          = jsonObject.optString( JSON_ID );
		_name        = jsonObject.optString( JSON_NAME );
		_channelID   = jsonObject.optString( JSON_CHANNEL_ID );
		_ipAddress   = jsonObject.optString( JSON_IP_ADDRESS );
		_bounds      = jsonObject.optJSONObject( JSON_BOUNDS ) != null ? new Bounds( jsonObject.optJSONObject( JSON_BOUNDS ) ) : null;
		_description = jsonObject.optString( JSON_DESCRIPTION );
		_channelName = jsonObject.optString( JSON_CHANNEL_NAME );
		_isActive    = jsonObject.optBoolean( JSON_IS_ACTIVE, false );

		// An absent "info" and a JSON null "info" both give a null Info, so callers of getInfo
		// must check for null.
		if( jsonObject.has( "info" ) && !jsonObject.isNull( "info" ) )
		{
			_info = new Info( jsonObject.optJSONObject( "info" ) );
		}
		else
		{
			_info = null;
		}
	}

	public Client( Site site, JSONObject jsonObject )
	{
		_site = site;
		updateSelf( jsonObject );
	}

	public void refresh( final OnRefreshCallback callback )
	{
		// Requests "/multiview/clients/<id>"; on success the fields are updated before the
		// callback receives this object. The callback is held only weakly, so the caller must keep
		// its own reference until the reply arrives, or no notification is made.
		_getClientObjectCallback = new GetClientObjectCallback( callback );
		NetworkHelper.getJsonFromSite( _site, "/multiview/clients/" + getID(), _getClientObjectCallback, true );
	}

	public void previous( final OnRefreshCallback callback )
	{
		_getClientObjectCallback = new GetClientObjectCallback( callback );
		// The post reports to _actionCallback rather than the stored callback. When it completes,
		// that callback refreshes with whichever callback was stored last, so when two actions
		// overlap, both refreshes report to the later caller.
		NetworkHelper.postJsonToSite( _site, "/multiview/clients/" + getID() + "/previous", new JSONObject(), _actionCallback, true );
	}

	public void play( final OnRefreshCallback callback )
	{
		_getClientObjectCallback = new GetClientObjectCallback( callback );
		NetworkHelper.postJsonToSite( _site, "/multiview/clients/" + getID() + "/play", new JSONObject(), _actionCallback, true );
	}

	public void pause( final OnRefreshCallback callback )
	{
		_getClientObjectCallback = new GetClientObjectCallback( callback );
		NetworkHelper.postJsonToSite( _site, "/multiview/clients/" + getID() + "/pause", new JSONObject(), _actionCallback, true );
	}

	public void next( final OnRefreshCallback callback )
	{
		_getClientObjectCallback = new GetClientObjectCallback( callback );
		NetworkHelper.postJsonToSite( _site, "/multiview/clients/" + getID() + "/next", new JSONObject(), _actionCallback, true );
	}

	public interface OnRefreshCallback
	{
		void onSuccess( Client client );
		void onFail();
	}

	/**
	 * Success and failure of an action are handled the same way: the client is fetched again
	 * either way. The caller's onFail is reached only if that refresh fails, and the post's own
	 * result is never used.
	 */
	private NetworkHelper.SingleJsonCallback _actionCallback = new NetworkHelper.SingleJsonCallback()
	{
		@Override
		public void onSuccess( JSONObject result )
		{
			if( _getClientObjectCallback != null &&
			    _getClientObjectCallback._reference != null &&
			    _getClientObjectCallback._reference.get() != null )
			{
				refresh( _getClientObjectCallback._reference.get() );
			}
		}

		@Override
		public void onFail( NetworkHelper.FailReason reason, String details )
		{
			if( _getClientObjectCallback != null &&
			    _getClientObjectCallback._reference != null &&
			    _getClientObjectCallback._reference.get() != null )
			{
				refresh( _getClientObjectCallback._reference.get() );
			}
		}
	};

	private GetClientObjectCallback _getClientObjectCallback = null;
	/**
	 * Non-static, so updateSelf and Client.this act on the Client that made the request.
	 */
	private class GetClientObjectCallback implements NetworkHelper.SingleJsonCallback
	{
		private WeakReference<OnRefreshCallback> _reference;

		GetClientObjectCallback( OnRefreshCallback callback )
		{
			_reference = new WeakReference<>( callback );
		}

		@Override
		public void onSuccess( JSONObject result )
		{
			// The fields are updated even if the caller's callback has already been collected, so
			// the object stays current.
			updateSelf( result );

			if( _reference != null && _reference.get() != null )
			{
				_reference.get().onSuccess( Client.this );
			}
		}

		@Override
		public void onFail( NetworkHelper.FailReason reason, String details )
		{
			if( _reference != null && _reference.get() != null )
			{
				_reference.get().onFail();
			}
		}
	}


	/**
	 * Holds the callback from the most recent getClientsFromSiteAsync call; each call replaces it.
	 */
	private static ClientArrayJsonCallback _arrayJsonCallback = null;
	private static class ClientArrayJsonCallback implements NetworkHelper.ArrayJsonCallback
	{
		private GetClientsCallback _callback = null;
		/**
		 * The site is kept so that every Client built from the list reply is tied to the site that
		 * was queried.
		 */
		private Site _site = null;

		public ClientArrayJsonCallback( Site site, GetClientsCallback callback )
		{
			_callback = callback;
			_site = site;
		}

		@Override
		public void onSuccess( JSONArray result )
		{
			if( _callback != null )
			{
				List<Client> clients = new ArrayList<>();

				// Array elements that are not JSON objects are skipped, so the list can be shorter
				// than the reply array.
				for( int index = 0; index < result.length(); ++index )
				{
					JSONObject jsonObject = result.optJSONObject( index );

					if( jsonObject != null )
					{
						clients.add( new Client( _site, jsonObject ) );
					}
				}

				_callback.onSuccess( clients );
			}
		}

		@Override
		public void onFail( NetworkHelper.FailReason reason, String details )
		{
			// Reason and details are dropped; the caller only learns that the request failed.
			if( _callback != null )
			{
				_callback.onFail();
			}
		}
	}

	public interface GetClientsCallback
	{
		void onSuccess( List<Client> clients );
		void onFail();
	}

	public static void getClientsFromSiteAsync( Site site, GetClientsCallback callback )
	{
		NetworkHelper.getJsonArrayFromSite( site, "/multiview/clients", _arrayJsonCallback = new ClientArrayJsonCallback( site, callback ), true );
	}
}
