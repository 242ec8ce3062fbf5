/*
 * Builds a board from its JSON metadata at construction, while its cells, sources and
 * announcements stay empty until parseBoardData is called with a second JSON object. parseSources
 * pairs each source entry's cell with its source and drops cells that carry a deletedTimestamp. It
 * then orders the cells either as a uniform grid or by fluid order, and links each cell to its
 * source by sourceId. Announcements are read from the same data object and sorted by sortOrder.
 */
package com.telnoria.squeaks.data.model.board

import com.telnoria.squeaks.data.model.JSONSerializable
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.utility.extensions.iterator
import org.json.JSONArray
import org.json.JSONObject

class Board(val site: Site,
            val json: JSONObject): JSONSerializable() {

    /**
     * The `!!` and `as` casts throw if safeGetField returns null or a value of another type, so a
     * mistyped field fails construction.
     */
    val id = safeGetField(json, "id", "")!! as String
    val showHeader = safeGetField(json, "showHeader", false)!! as Boolean
    val showRowHeaders = safeGetField(json, "showRowHeaders", false)!! as Boolean
    val showColumnHeaders = safeGetField(json, "showColumnHeaders", false)!! as Boolean
    val rows = safeGetField(json, "rows", 0)!! as Int
    val columns = safeGetField(json, "columns", 0)!! as Int
    /**
     * Headers are parsed during construction, so they are available before parseBoardData runs.
     */
    val columnHeaders = if (isFieldSafe(json, "columnHeaders")) {
        parseColumns(json.getJSONArray("columnHeaders"))
    } else {
        mutableListOf()
    }
    val rowHeaders = if (isFieldSafe(json, "rowHeaders")) {
        parseRows(json.getJSONArray("rowHeaders"))
    } else {
        mutableListOf()
    }
    val version = safeGetField(json, "version", 0)!! as Int
    val title = safeGetField(json, "title", "")!! as String
    val boardDescription = safeGetField(json, "description", "")!! as String
    val lastModified = safeGetField(json, "lastModified", "")!! as String
    val type = safeGetField(json, "type", 0)!! as Int
    val recordTimestamp = safeGetField(json, "recordTimestamp", "")!! as String
    val deletedTimestamp = safeGetField(json, "deletedTimestamp", "")!! as String

    // Initialize these empty, the full board data will be loaded later in parseBoardData()
    var boardCells: List<BoardCell> = mutableListOf()
    /**
     * parseSources replaces this list rather than appending to it.
     */
    var boardSources = mutableListOf<BoardSource>()
    var announcements: List<Announcement> = mutableListOf()

    private fun parseColumns(jsonColumns: JSONArray): MutableList<ColumnHeader> {
        val columns = mutableListOf<ColumnHeader>()

        for (item in jsonColumns) {
            columns.add(ColumnHeader(item))
        }

        return columns
    }

    private fun parseRows(jsonRows: JSONArray): MutableList<RowHeader> {
        val rows = mutableListOf<RowHeader>()

        for (item in jsonRows) {
            rows.add(RowHeader(item))
        }

        return rows
    }

    /**
     * A missing "sources" or "announcements" array is treated as empty. Calling this again
     * replaces the cells, sources and announcements.
     */
    fun parseBoardData(jsonData: JSONObject) {
        val sources = if (isFieldSafe(jsonData, "sources")) {
            jsonData.getJSONArray("sources")
        } else {
            JSONArray()
        }
        parseSources(sources)

        val announcements = if (isFieldSafe(jsonData, "announcements")) {
            jsonData.getJSONArray("announcements")
        } else {
            JSONArray()
        }
        parseAnnouncements(announcements)
    }

    private fun parseSources(jsonSources: JSONArray) {
        val cells = ArrayList<BoardCell>()
        val sources = ArrayList<BoardSource>()

        for (item in jsonSources) {
            val boardSource = if (isFieldSafe(item, "boardSource")) {
                item.getJSONObject("boardSource")
            } else {
                JSONObject()
            }
            val boardCell = parseBoardCell(boardSource)
            // lastUpdate is taken from the wrapper entry, not from its boardSource object.
            boardCell.lastUpdate = safeGetField(item, "lastUpdate", "")!! as String

            // Only cells with an empty deletedTimestamp are kept, but every source is still added.
            // The source list can therefore be longer than the cell list.
            if (boardCell.deletedTimestamp == "") {
                cells.add(boardCell)
            }
            sources.add(parseSource(if (isFieldSafe(item, "source")) {
                item.getJSONObject("source")
            } else {
                JSONObject()
            }))
        }

        // The first cell's type picks the layout for all cells, and type 1 means a uniform grid.
        // An empty list takes the fluid branch and stays empty. In the fluid sort, cells with a
        // null config sort first, and ties keep their JSON order.
        if (cells.isNotEmpty() && cells.first().type == 1) {
            boardCells = sortUniformBoardCells(cells)
        } else {
            // Fluid.  Sort by layout config.
            boardCells = cells.sortedBy { it.fluidCellLayoutConfig?.order }
        }
        boardSources = sources

        // Link the sources to their cells
        for (cell in boardCells) {
            // With duplicate source ids the first match wins. A cell with no match gets an empty
            // BoardSource, so `source` is never left unset.
            val matchingSource = boardSources.firstOrNull { it.id == cell.sourceId }
            cell.source = matchingSource ?: BoardSource(JSONObject())
        }
    }

    /**
     * With rows=2 and columns=2 the output order is (0,0), (0,1), (1,0), (1,1). Cells outside that
     * range or without a uniform config are dropped. If two cells share a position, only the first
     * is kept. Each position scans the whole list.
     */
    private fun sortUniformBoardCells(boardCells: ArrayList<BoardCell>): ArrayList<BoardCell> {

        // Walk the grid row by row so the cells go across rows; empty positions are skipped
        val rearrangedBoardCells = ArrayList<BoardCell>()

        // If rows or columns is 0, the result is empty even when cells exist.
        for (row in 0 until rows) {
            for (col in 0 until columns) {
                val cellAtPosition = boardCells.firstOrNull {
                    it.uniformCellLayoutConfig?.row == row && it.uniformCellLayoutConfig?.column == col
                }

                cellAtPosition?.let {
                    rearrangedBoardCells.add(it)
                }
            }
        }

        return rearrangedBoardCells
    }

    private fun parseBoardCell(jsonCell: JSONObject): BoardCell {
        // The layout config must be parsed here, before sorting, because both sort paths read it.
        val boardCell = BoardCell(this, jsonCell)
        boardCell.parseCellLayoutConfig()
        return boardCell
    }

    private fun parseSource(jsonSource: JSONObject): BoardSource {
        return BoardSource(jsonSource)
    }

    /**
     * The sort is stable, so announcements with equal sortOrder keep their JSON order.
     */
    private fun parseAnnouncements(jsonAnnouncements: JSONArray) {
        val tempAnnouncements = ArrayList<Announcement>()

        for (item in jsonAnnouncements) {
            tempAnnouncements.add(Announcement(item))
        }

        // Sort by sort order
        announcements = tempAnnouncements.sortedBy { it.sortOrder }
    }

    companion object {
        private const val TAG = "Board"
    }
}
