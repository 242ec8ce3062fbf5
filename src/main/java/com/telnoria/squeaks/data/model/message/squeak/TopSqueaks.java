/*
 * Parses a top-squeaks JSON payload into an optional list of pinned squeaks and a table that maps
 * each team originator to that team's squeaks. The constructor stores the site, then hands the
 * "pinned" array to parseSqueaks and the "teams" array to parseTeamSqueaks, which reuses
 * parseSqueaks for each team's messages. Getters return fresh containers, so callers cannot change
 * the parsed list or table.
 */
package com.telnoria.squeaks.data.model.message.squeak;

import com.telnoria.squeaks.data.model.InfoBase;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.site.Site;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopSqueaks extends InfoBase
{
	private static final String JSON_PINNED          = "pinned";
	private static final String JSON_TEAMS           = "teams";
	private static final String JSON_ORIGINATOR      = "originator";
	private static final String JSON_MESSAGES        = "messages";

	// Parsed fields
	private List<Squeak>               _pinnedSqueaks   = null;
	private Map<Principal, List<Squeak>> _topSqueaksTable = new Hashtable<>();

	// Local-only data
	private Site _site;

	public Site getSite()
	{
		return _site;
	}

	public List<Squeak> getPinnedSqueaks()
	{
		// A missing "pinned" key leaves the field null, which is returned here as an empty list
		// instead of null.
		return _pinnedSqueaks == null ? new ArrayList<>() : new ArrayList<>( _pinnedSqueaks );
	}

	public Map<Principal, List<Squeak>> getTeamSqueaksTable()
	{
		// An absent "teams" key also comes back as an empty table; the copy is shallow, so the
		// squeak lists inside it are shared with this object.
		return _topSqueaksTable == null ? new Hashtable<>() : new Hashtable<>( _topSqueaksTable );
	}

	// Parsing helper methods
	private List<Squeak> parseSqueaks( JSONArray squeaksJsonArray )
	{
		List<Squeak> squeaks = new ArrayList<>();

		for( int index = 0; index < squeaksJsonArray.length(); ++index )
		{
			squeaks.add( new Squeak( getSite(), squeaksJsonArray.optJSONObject( index ) ) );
		}

		return squeaks;
	}

	private Map<Principal, List<Squeak>> parseTeamSqueaks( JSONArray teamSqueaksJsonArray )
	{
		Map<Principal, List<Squeak>> topSqueaksTable = new Hashtable<>();

		for( int index = 0; index < teamSqueaksJsonArray.length(); ++index )
		{
			JSONObject teamSqueaksJsonObject = teamSqueaksJsonArray.optJSONObject( index );

			Principal originator = null;

			if( teamSqueaksJsonObject.has( JSON_ORIGINATOR ) )
			{
				originator = new Principal( getSite(), teamSqueaksJsonObject.optJSONObject( TopSqueaks.JSON_ORIGINATOR ) );
			}

			// An entry is skipped if it has no originator or no messages key, which also keeps
			// null keys and values out of the Hashtable; a later entry with an equal originator
			// replaces an earlier one.
			if( originator != null )
			{
				List<Squeak> squeaks = null;

				if( teamSqueaksJsonObject.has( JSON_MESSAGES ) )
				{
					squeaks = parseSqueaks( teamSqueaksJsonObject.optJSONArray( JSON_MESSAGES ) );
				}

				if( squeaks != null )
				{
					topSqueaksTable.put( originator, squeaks );
				}
			}
		}

		return topSqueaksTable;
	}

	// Body JSON
	@Override
	public JSONObject toJSONObject()
	{
		return null;
	}

	public TopSqueaks( Site site, JSONObject topSqueaksJson )
	{
		// The site must be set before parsing, because both helpers build every Squeak and
		// Principal with getSite().
		_site = site;
		_pinnedSqueaks = topSqueaksJson.has( JSON_PINNED ) ? parseSqueaks( topSqueaksJson.optJSONArray( JSON_PINNED ) ) : null;
		_topSqueaksTable = topSqueaksJson.has( JSON_TEAMS ) ? parseTeamSqueaks( topSqueaksJson.optJSONArray( JSON_TEAMS ) ) : null;
	}
}
