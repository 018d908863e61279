package com.dalsavia.games.social;

import android.content.Intent;
import android.os.Bundle;

import com.dalsavia.games.social.exceptions.ChallengeArgumentMissingException;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;

import java.util.List;

/**
 * Common contract for a social or device network. Results of login and registration arrive through
 * SocialNetworkListener callbacks, not through return values.
 */
public interface SocialNetwork {
	
	/**
	 * Tells apart the networks stacked inside one AbstractSocialNetwork. It may be null.
	 */
	public String getNetworkId();
	
	/**
	 * Passes on activity results for networks that sign in through another activity. Device
	 * networks ignore it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Logs in to the social network.
	 * 
	 * @return {@code true} if the process has started successfully, {@code false} if it failed.
	 */
	public boolean login();

	/**
	 * Logs out of the social network.
	 * 
	 * @return {@code true} if the log out was successful, {@code false} if it failed.
	 */
	public boolean logout();

	/**
	 * posts a story.
	 * 
	 * @param parameters
	 * @throws MethodNotSupportedException
	 *             this social network does not support the method
	 * @throws StoryArgumentMissingException
	 *             a mandatory field is missing.
	 */
	public void postStory(Bundle parameters) throws MethodNotSupportedException, StoryArgumentMissingException;
	
	/**
	 * Sends a challenge through social network.
	 * @param parameters
	 * @throws MethodNotSupportedException
	 * @throws ChallengeArgumentMissingException
	 */
	public void sendChallenge(Bundle parameters) throws MethodNotSupportedException, ChallengeArgumentMissingException;

	/**
	 * Informs the game that it is done using the {@link SocialNetwork} and allows it to release some resources if needed.
	 */
	public void onDestroy();
	
	/**
	 * This function should get the current user from its social network. It will compare it to the old user
	 * from the user storage. If the network users are missing a token, it should refresh the token.
	 * It will compare and merge the old user properties with the network user properties.
	 * Then if the user storage and the network user have different tokens (or if the user storage is missing a token)
	 * it will set the new user to user storage. And if not it will just keep the old user.
	 * @return a net object of {@link SocialUser}
	 * @throws IllegalLoginStateException {@link IllegalLoginStateException} if the user is not logged in
	 */
	public SocialUser getCurrentUser() throws IllegalLoginStateException, NetworkErrorException;

	/**
	 * return a list of {@link SocialUser} for given user ids : used to query for user information given user ids
	 * @param ids
	 * @return
	 */
	public List<SocialUser> getUsers(List<String> ids);
}
