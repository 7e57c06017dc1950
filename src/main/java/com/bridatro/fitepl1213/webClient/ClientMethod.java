/*
 * Maps each server API method to one HTTP call. Read-style methods use getWithComplexResponse,
 * which sends a GET and returns the raw reply text unparsed. Write-style methods use
 * postWithSimpleResponse, which sends a POST and parses the reply into a SimpleResponse. addUser
 * and updateUser repeat that POST flow with a multipart request object whose parameters carry a
 * declared type. In each path a false performRequest result becomes FiTConnectionExeption, and a
 * reply the parser rejects becomes FiTWrongServerResponce naming the method.
 */
package com.bridatro.fitepl1213.webclient;

import android.util.Log;
import android.util.Pair;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.HashMap;

/**
 * Declares no fields, so an instance carries nothing between calls; each call builds its own
 * request object, and calls may come in any order.
 */
public class ClientMethod {
	

	/**
	 * Returns the getApps reply text as received, so telling a success reply from an error reply
	 * is left to the caller.
	 */
	public String getApps( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "getApps";
		return getWithComplexResponse(methodName, params);
	}
	

	/**
	 * Sends addUser as a multipart POST; each map entry pairs a RequestParamType with its value,
	 * so the request object receives the type alongside each value.
	 */
	public SimpleResponse addUser(
			HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object>> params
			) throws FiTConnectionExeption, FiTWrongServerResponce {
		
		String methodName = "addUser";
		HttpPOSTMultipartRequest client = new HttpPOSTMultipartRequest("https://api.sports-app.example/public/v1.0/");
		boolean res = client.performRequest(methodName, params);
		
		// A false result means no usable reply, and throwing here stops the method before
		// getResult is read.
		if ( res==false ) {
			throw new FiTConnectionExeption( "Can't connect to server to perform '" + methodName + "' method" );
		}
		String responceStr = client.getResult();
		Log.i("ClientMethod", "addUser: clent get responce" );
		
		
		// Parser failures are logged and rethrown with addUser in the message, keeping the
		// parser's exception as the cause.
		SimpleResponceJSONParser parser = new SimpleResponceJSONParser( responceStr );
		try {
			return parser.parse();
		} catch( FiTWrongServerResponce e) {
			Log.e("ClientMethod", "Server return wrong responce on 'addUser' method" );
			throw new FiTWrongServerResponce( "ClientMethod: server return wrong responce on 'addUser' method", e );
		}
	}
	
	/**
	 * Login, logout and password reminder are form POSTs whose params hold only string values; the
	 * shared helper parses each reply into a SimpleResponse.
	 */
	public SimpleResponse setLogin( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setLogin";
		return postWithSimpleResponse(methodName, params);
	}
	
	public SimpleResponse setLogout( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setLogout";
		return postWithSimpleResponse(methodName, params);
	}
	
	public SimpleResponse addPasswordReminder( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addPasswordReminder";
		return postWithSimpleResponse(methodName, params);
	}
	
	/**
	 * Declares only FiTConnectionExeption: the GET helper returns the body without parsing, so a
	 * malformed reply surfaces only when the caller parses it.
	 */
	public String getUser( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getUser";
		return getWithComplexResponse(methodName, params);
	}
	
	/**
	 * Follows the same flow as addUser under the updateUser name; it cannot use
	 * postWithSimpleResponse, whose params map holds only strings.
	 */
	public SimpleResponse updateUser(
			HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object>> params
			) throws FiTConnectionExeption, FiTWrongServerResponce {
		
		String methodName = "updateUser";
		HttpPOSTMultipartRequest client = new HttpPOSTMultipartRequest("https://api.sports-app.example/public/v1.0/");
		boolean res = client.performRequest( methodName, params );
		
		if ( res==false ) {
			throw new FiTConnectionExeption( "Can't connect to server to perform '" + methodName + "' method" );
		}
		
		String responceStr = client.getResult();
		Log.i("ClientMethod", "updateUser: clent get responce" );
		
		
		SimpleResponceJSONParser parser = new SimpleResponceJSONParser( responceStr );
		try {
			return parser.parse();
		} catch( FiTWrongServerResponce e) {
			Log.e("ClientMethod", "Server return wrong responce on 'updateUser' method" );
			throw new FiTWrongServerResponce( "ClientMethod: server return wrong responce on 'updateUser' method", e );
		}
	}
	
	/**
	 * Player reads return raw text; the helper logs the names of the parameters sent but not their
	 * values.
	 */
	public String getPlayers( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getPlayers";
		return getWithComplexResponse( methodName, params );
	}
	
	public String getPlayerForm( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getPlayerForm";
		return getWithComplexResponse( methodName, params );
	}
	
	/**
	 * Team changes, here and in setUserTeam and setCaptain, return a parsed SimpleResponse, while
	 * getUserTeams and getUserTeam return raw text.
	 */
	public SimpleResponse addUserTeam( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addUserTeam";
		return postWithSimpleResponse( methodName, params );
	}
	
	public String getUserTeams( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getUserTeams";
		return getWithComplexResponse( methodName, params );
	}
	
	public SimpleResponse setUserTeam( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setUserTeam";
		return postWithSimpleResponse( methodName, params );
	}
	
	public String getUserTeam( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getUserTeam";
		return getWithComplexResponse( methodName, params );
	}
	
	public SimpleResponse setCaptain( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setCaptain";
		return postWithSimpleResponse( methodName, params );
	}
	
	/**
	 * Minileague creation, team assignment, join requests and invites are POSTs with parsed
	 * replies; the minileague reads return unparsed text.
	 */
	public SimpleResponse addMinileague( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addMinileague";
		return postWithSimpleResponse( methodName, params );
	}
	
	public String getMinileagues( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getMinileagues";
		return getWithComplexResponse( methodName, params );
	}
	
	
	
	public SimpleResponse setMinileagueTeam( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setMinileagueTeam";
		return postWithSimpleResponse( methodName, params );	
	}
	
	public SimpleResponse addMinileagueJoinRequest(
				HashMap<String, String> params
				) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "addMinileagueJoinRequest";
		return postWithSimpleResponse( methodName, params );
	}
	
	public SimpleResponse setMinileagueJoinRequest(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
		{
		String methodName = "setMinileagueJoinRequest";
		return postWithSimpleResponse( methodName, params );
	}
	
	
	public SimpleResponse addMinileagueInvites(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "addMinileagueInvites";
		return postWithSimpleResponse( methodName, params );
	}
	
	
	public String getMinileague( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getMinileague";
		return getWithComplexResponse( methodName, params );
	}
	
	
	
	public String getMinileagueSummary( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getMinileagueSummary";
		return getWithComplexResponse( methodName, params );
	}
	
	/**
	 * Banter is fetched like any other read: one GET, with the reply text passed through
	 * untouched.
	 */
	public String getMinileagueBanter(
				HashMap<String, String> params
				) throws FiTConnectionExeption
	{
		String methodName = "getMinileagueBanter";
		return getWithComplexResponse( methodName, params );
	}
	
	
	public String getLastSeasonsMinileagues( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getLastSeasonsMinileagues";
		return getWithComplexResponse( methodName, params );
	}
	
	/**
	 * Competition, standings and credit competition reads all share the GET helper, so their only
	 * checked failure is FiTConnectionExeption.
	 */
	public String getCompetitions( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getCompetitions";
		return getWithComplexResponse( methodName, params );
	}
	
	
	public String getStandings( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getStandings";
		return getWithComplexResponse( methodName, params );
	}
	
	public String getCreditComps( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getCreditComps";
		return getWithComplexResponse( methodName, params );
	}
	
	

	public String getCreditComp(
				HashMap<String, String> params
				) throws FiTConnectionExeption
	{
		String methodName = "getCreditComp";
		return getWithComplexResponse( methodName, params );
		
	}
	
	
	
	/**
	 * The transfer list is read as raw text, while the two transfer actions below return a parsed
	 * SimpleResponse.
	 */
	public String getTransfers( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getTransfers";
		return getWithComplexResponse( methodName, params );
		
	}
	
	public SimpleResponse addUserTeamTransfers( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addUserTeamTransfers";
		return postWithSimpleResponse( methodName, params );		
	}
	
	public SimpleResponse addEmergencyTransfer( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addEmergencyTransfer";
		return postWithSimpleResponse( methodName, params );		
	}
	
	/**
	 * Head-to-head reads return raw text, and head-to-head reminders and requests return a parsed
	 * SimpleResponse.
	 */
	public String getHeadtoheadAvailable( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getHeadtoheadAvailable";
		return getWithComplexResponse( methodName, params );		
	}
	
	public SimpleResponse setHeadtoheadReminder( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "setHeadtoheadReminder";
		return postWithSimpleResponse( methodName, params );		
	}
	
	public SimpleResponse addHeadtoheadRequest( HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "addHeadtoheadRequest";
		return postWithSimpleResponse( methodName, params );		
	}
	
	
	public SimpleResponse setHeadtoheadRequest(
				HashMap<String, String> params
				) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "setHeadtoheadRequest";
		return postWithSimpleResponse( methodName, params );		
	}
	
	
	public String getHeadtoheadBonus( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getHeadtoheadBonus";
		return getWithComplexResponse( methodName, params );		
	}
	
	public String getHeadtoheadCurrents( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getHeadtoheadCurrents";
		return getWithComplexResponse( methodName, params );		
	}
	
	public String getHeadtoheadFixture( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getHeadtoheadFixture";
		return getWithComplexResponse( methodName, params );		
	}
	
	
	public String getHeadtoheadResults( HashMap<String, String> params ) throws FiTConnectionExeption {
		String methodName = "getHeadtoheadResults";
		return getWithComplexResponse( methodName, params );		
	}
	
	
	/**
	 * News reads go through the GET helper; comment and topic writes below go through the POST
	 * helper.
	 */
	public String getUserTeamNews(
				HashMap<String, String> params
				) throws FiTConnectionExeption 
	{
		String methodName = "getUserTeamNews";
		return getWithComplexResponse( methodName, params );		
	}
	
	
	public SimpleResponse addCommentStatement(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "addCommentStatement";
		return postWithSimpleResponse( methodName, params );
	}
	
	public SimpleResponse updateCommentStatement(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
		{
		String methodName = "updateCommentStatement";
		return postWithSimpleResponse( methodName, params );
	}
	
	public SimpleResponse addNewsTopic(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "addNewsTopic";
		return postWithSimpleResponse( methodName, params );
	}
	
	/**
	 * Calls the server method editNewsTopic, not updateNewsTopic, so renaming either side must
	 * keep that string.
	 */
	public SimpleResponse updateNewsTopic(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
			{
		String methodName = "editNewsTopic";
		return postWithSimpleResponse( methodName, params );
	}
	
	/**
	 * Fixture week, single fixture and fixture list reads differ only in the method name sent.
	 */
	public String getFixtureWeeks(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getFixtureWeeks";
		return getWithComplexResponse( methodName, params );
	}
	
	public String getFixture(
				HashMap<String, String> params
				) throws FiTConnectionExeption
	{
		String methodName = "getFixture";
		return getWithComplexResponse( methodName, params );
	}
	
	
	public String getFixtures(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getFixtures";
		return getWithComplexResponse( methodName, params );
	}
	
	
	
	/**
	 * Manager details are returned as raw text for the caller to parse.
	 */
	public String getManagerDetails(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getManagerDetails";
		return getWithComplexResponse( methodName, params );
	}
	
	
	/**
	 * Marking messages read and sending a message are POSTs; inbox and single-message reads below
	 * are GETs.
	 */
	public SimpleResponse setUserMessagesRead(
				HashMap<String, String> params
				) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "setUserMessagesRead";
		return postWithSimpleResponse( methodName, params );
	}

	
	public SimpleResponse addUserMessage(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "addUserMessage";
		return postWithSimpleResponse( methodName, params );
	}
	
	public String getUserMessageInbox(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getUserMessageInbox";
		return getWithComplexResponse( methodName, params );
	}
	
	public String getUserMessage(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getUserMessage";
		return getWithComplexResponse( methodName, params );
	}
	
	


	/**
	 * Declares FiTWrongServerResponce like getApps, although its only call is the GET helper,
	 * which declares just FiTConnectionExeption.
	 */
	public String getBanner(HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce {
		String methodName = "getBanner";
		return getWithComplexResponse(methodName, params);
	}
	
	/**
	 * Blocked status is a POST whose parsed reply reports whether the server accepted the change.
	 */
	public SimpleResponse setBlockedStatus(
			HashMap<String, String> params
			) throws FiTConnectionExeption, FiTWrongServerResponce
	{
		String methodName = "setBlockedStatus";
		return postWithSimpleResponse( methodName, params );
	}
	
	
	/**
	 * Live scores use the same unparsed GET path as every other read here.
	 */
	public String getLiveScores(
			HashMap<String, String> params
			) throws FiTConnectionExeption
	{
		String methodName = "getLiveScores";
		return getWithComplexResponse( methodName, params );
	}
	
	
	
	/**
	 * Shared path for string-parameter POSTs: create a fresh request object, send, check the
	 * boolean, read the body, then parse. Example: if setLogin gets a reply the parser rejects,
	 * the failure is logged and rethrown as FiTWrongServerResponce naming setLogin, with the
	 * parser's exception as the cause.
	 */
	private SimpleResponse postWithSimpleResponse( String methodName, HashMap<String, String> params ) throws FiTConnectionExeption, FiTWrongServerResponce {
		HttpPOSTRequest client = new HttpPOSTRequest("https://api.sports-app.example/public/v1.0/");
		boolean res = client.performRequest(methodName, params);
		
		if ( res==false ) {
			throw new FiTConnectionExeption( "Can't connect to server to perform '" + methodName + "' method" );
		}
		String responceStr = client.getResult();
		Log.i("ClientMethod", methodName + ": clent get responce" );
		
		
		// The parser gets the body exactly as read; a null or empty body is handled by whatever
		// the parser does with it.
		SimpleResponceJSONParser parser = new SimpleResponceJSONParser( responceStr );
		try {
			return parser.parse();
		} catch( FiTWrongServerResponce e) {
			Log.e("ClientMethod", "Server return wrong responce on '" + methodName +"' method" );
			throw new FiTWrongServerResponce( "ClientMethod: server return wrong responce on '" + methodName +"' method", e );
		}
	}
	
	
	/**
	 * Shared GET path; unlike the POST helper it does no parsing, so any body the request object
	 * returns, including an error reply, reaches the caller as a string.
	 */
	private String getWithComplexResponse( String methodName, HashMap<String, String> params ) throws FiTConnectionExeption {
		

		HttpGETRequest client = new HttpGETRequest("https://api.sports-app.example/public/v1.0/");
		boolean res = client.performRequest( methodName, params );
		
		
		// The method name and parameter names are logged before the success check, so they appear
		// even for failed requests.
		Log.i("ClientMethod", "perform request:" + methodName);
		// params must not be null, because this loop dereferences it. Only parameter names are
		// written to the log.
		for ( String p : params.keySet() ) {
			Log.i("param --- ", p );
		}
		
		// A failure throws only after logging, and before getResult is called.
		if ( res==false ) {
			throw new FiTConnectionExeption( "Can't connect to server to perform '" + methodName + "' method" );
		}
		
		String responceStr = client.getResult();
		Log.i("ClientMethod", methodName + ": clent get responce" );
		
		return responceStr;
	}
	
	

}
