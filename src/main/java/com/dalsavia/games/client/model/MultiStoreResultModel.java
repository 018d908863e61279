package com.dalsavia.games.client.model;

/**
 * Answer to a multi-set. Its callers read nothing from it.
 */
public class MultiStoreResultModel {
}
