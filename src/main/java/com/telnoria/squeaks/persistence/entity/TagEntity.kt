/*
 * Pairs a filter keyword with its teams and joins the team names into one display string.
 */
package com.telnoria.squeaks.persistence.entity

data class TagEntity(
        val keyword: FilterKeywordEntity,
        val teams: List<TeamNameEntity>
) {

    fun getTeamsString(): String {
        val teamsString = StringBuilder()
        teams.forEach { team ->
            if (teamsString.isEmpty()) {
                teamsString.append(team.team)
            } else {
                teamsString.append(", ${team.team}")
            }
        }
        return teamsString.toString()
    }
}
