package com.dalsavia.games.social;

/**
 * Base of the networks; each subclass implements the whole {@link SocialNetwork} contract.
 */
public abstract class AbstractSocialNetwork implements SocialNetwork {

}
