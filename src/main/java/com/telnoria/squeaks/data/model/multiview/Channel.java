/*
 * Models multiview channels loaded from a site. Each Channel is built from one JSON object and
 * holds a list of Lineup entries, and each entry has a screen-to-playlist map.
 * getChannelsFromSiteAsync requests the "/multiview/channels" array and wraps the caller's
 * callback in ChannelArrayJsonCallback, which turns each object element into a Channel and passes
 * the finished list back. Missing keys fall back to org.json defaults instead of raising errors.
 */
package com.telnoria.squeaks.data.model.multiview;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel {

	private static final String JSON_ACTIVE_LINEUP_INDEX = "activeLineupIndex";
	private static final String JSON_DURATION            = "duration";
	private static final String JSON_ID                  = "id";
	private static final String JSON_LINEUP              = "lineup";
	private static final String JSON_DESCRIPTION         = "description";
	private static final String JSON_NAME                = "name";


	private String        _id;
	private String        _name;
	private String        _description;
	private int           _activeLineupIndex;
	private int           _duration;
	private List<Lineup>  _lineup;

	public String getID()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getActiveLineupIndex()
	{
		return _activeLineupIndex;
	}

	public int getDuration()
	{
		return _duration;
	}

	public List<Lineup> getLineup()
	{
		// Returns the internal list itself, so a caller's changes are visible to this channel;
		// after construction it is never null.
		return _lineup;
	}


	/**
	 * Keeps the array order, so position i of the result comes from element i of the JSON array.
	 */
	private List<Lineup> parseLineup( JSONArray jsonArray )
	{
		List<Lineup> lineup = new ArrayList<>();

		for( int index = 0; index < jsonArray.length(); ++index )
		{
			lineup.add( new Lineup( jsonArray.optJSONObject( index ) ) );
		}

		return lineup;
	}


	public Channel( JSONObject json )
	{
		// optString gives an empty string and optInt gives 0 for an absent key, so a channel
		// without "id" gets "" rather than null.
		_id                 = json.optString( JSON_ID );
		_name               = json.optString( JSON_NAME );
		_description        = json.optString( JSON_DESCRIPTION );
		_activeLineupIndex  = json.optInt( JSON_ACTIVE_LINEUP_INDEX );
		_duration           = json.optInt( JSON_DURATION );

		// Parse the lineup
		_lineup = json.optJSONArray( JSON_LINEUP ) != null ? parseLineup( json.optJSONArray( JSON_LINEUP ) ) : new ArrayList<Lineup>();
	}

	/**
	 * Represents a channel's lineup.
	 */
	public class Lineup
	{
		/**
		 * Keys read from a single lineup object; JSON_DURATION, JSON_ID and JSON_NAME hide the
		 * outer Channel constants of the same names.
		 */
		private static final String JSON_DURATION                = "duration";
		private static final String JSON_END_TIME                = "endTime";
		private static final String JSON_ID                      = "id";
		private static final String JSON_LAYOUT_NAME             = "layoutName";
		private static final String JSON_MULTIVIEW_LAYOUT_ID     = "multiviewLayoutID";
		private static final String JSON_NAME                    = "name";
		private static final String JSON_SCREEN_TO_PLAYLIST_MAPPING  = "screenToPlaylistMapping";
		private static final String JSON_SORT_ORDER              = "sortOrder";
		private static final String JSON_START_TIME              = "startTime";


		private String              _id;
		private String              _multiviewLayoutID;
		private String              _name;
		private Map<String, String> _screenToPlaylistMapping;
		private String              _startTime;
		private String              _endTime;
		private String              _layoutName;
		private int                 _duration;
		private int                 _sortOrder;

		public String getId()
		{
			return _id;
		}

		public String getMultiviewLayoutID()
		{
			return _multiviewLayoutID;
		}

		public String getName()
		{
			return _name;
		}

		public Map<String, String> getScreenToPlaylistMapping()
		{
			return _screenToPlaylistMapping;
		}

		public String getStartTime()
		{
			return _startTime;
		}

		public String getEndTime()
		{
			return _endTime;
		}

		public int getDuration()
		{
			return _duration;
		}

		public int getSortOrder()
		{
			return _sortOrder;
		}


		/**
		 * Copies every key of the object into a HashMap and turns each value into text through
		 * optString, so a number such as 3 is stored as "3". The map's iteration order need not
		 * follow the JSON order.
		 */
		private Map<String, String> parseMap( JSONObject jsonObject )
		{
			Map<String, String> map = new HashMap<>();

			Iterator<String> it = jsonObject.keys();

			while( it.hasNext() )
			{
				String key = it.next();

				map.put( key, jsonObject.optString( key ) );
			}

			return map;
		}

		/**
		 * Lineup is an inner class, so each instance keeps a reference to the Channel whose
		 * parseLineup created it. A missing or non-object mapping gives an empty map, never null.
		 */
		public Lineup( JSONObject lineupObject )
		{
			_id                      = lineupObject.optString( JSON_ID );
			_multiviewLayoutID       = lineupObject.optString( JSON_MULTIVIEW_LAYOUT_ID );
			_name                    = lineupObject.optString( JSON_NAME );
			_screenToPlaylistMapping = lineupObject.optJSONObject( JSON_SCREEN_TO_PLAYLIST_MAPPING ) != null ? parseMap( lineupObject.optJSONObject( JSON_SCREEN_TO_PLAYLIST_MAPPING ) ) : new HashMap<String, String>();
			_startTime               = lineupObject.optString( JSON_START_TIME );
			_endTime                 = lineupObject.optString( JSON_END_TIME );
			_layoutName              = lineupObject.optString( JSON_LAYOUT_NAME );
			_duration                = lineupObject.optInt( JSON_DURATION );
			_sortOrder               = lineupObject.optInt( JSON_SORT_ORDER );
		}
	}


	/**
	 * Holds the callback from the most recent getChannelsFromSiteAsync call; each call replaces
	 * it.
	 */
	private static ChannelArrayJsonCallback _arrayJsonCallback = null;
	private static class ChannelArrayJsonCallback implements NetworkHelper.ArrayJsonCallback
	{
		private GetChannelsCallback _callback = null;

		public ChannelArrayJsonCallback( GetChannelsCallback callback )
		{
			_callback = callback;
		}

		@Override
		public void onSuccess( JSONArray result )
		{
			// With no caller callback the response is dropped without parsing. Array elements that
			// are not JSON objects are skipped, so the list can be shorter than the array.
			if( _callback != null )
			{
				List<Channel> channels = new ArrayList<>();

				for( int index = 0; index < result.length(); ++index )
				{
					JSONObject jsonObject = result.optJSONObject( index );

					if( jsonObject != null )
					{
						channels.add( new Channel( jsonObject ) );
					}
				}

				_callback.onSuccess( channels );
			}
		}

		@Override
		public void onFail( NetworkHelper.FailReason reason, String details )
		{
			// The failure reason and details are not passed on; the caller only learns that the
			// request failed.
			if( _callback != null )
			{
				_callback.onFail();
			}
		}
	}

	public interface GetChannelsCallback
	{
		void onSuccess( List<Channel> clients );
		void onFail();
	}

	public static void getChannelsFromSiteAsync( Site site, GetChannelsCallback callback )
	{
		// A null callback is accepted, and the response is then ignored.
		NetworkHelper.getJsonArrayFromSite( site, "/multiview/channels", _arrayJsonCallback = new ChannelArrayJsonCallback( callback ), true );
	}
}
