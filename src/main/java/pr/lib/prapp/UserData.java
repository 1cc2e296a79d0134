/*
 * Plain holder with one string and five integer fields, no behaviour.
 */
package pr.lib.prapp;

class UserData
{
	String sID;
	int nHiScore;
	int nRank;
	int nExp;
	int nWeekScore;
	int nToday;
}
