/*
 * Records one statistics event per LogEvent call. The eleven taxonomy-style fields are logged
 * first. A new thread then stamps the current time, builds a stats object from the fields and
 * hands it to the storage obtained from StorageFactory when the instance was created. Storage
 * errors are printed and dropped, so callers get neither a result nor a failure back.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.storage.StatsObject;
import com.dalsavia.games.storage.StatsStorage;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageFactory;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;

import java.util.Date;

public class LogStats
{
	private StatsStorage mStatsStorage = null;

	/**
	 * The storage is looked up from the given activity and may throw IncompleteConfigException;
	 * the dev-mode check only changes what is logged.
	 */
	public LogStats(Activity ctx) throws IncompleteConfigException
	{
		mStatsStorage = StorageFactory.getStatsStorage(ctx);

		if(GamesSDKInit.isDevMode()){
			Log.d("Stats","isInDevMode : true");
		}else{
			Log.d("Stats","isInDevMode : false");
		}
	}

	public void LogEvent(final String domain,
			final String kingdom,
			final String phylum,
			final String classification,
			final String order,
			final String family,
			final String tribe,
			final String genus,
			final String species,
			final String variety,
			final String form)
	{
		Log.d("LogStats","Logging data");
		Log.d("LogStats","domain: " + domain +" kingdom: " + kingdom  + " phylum: " + phylum  + " classification: " + classification  + " order: " + order
				+ " family: " + family  + " tribe: " + tribe  + " genus: " + genus  + " species: " + species   + " variety: " + variety   + " form: " + form);

		// Each event gets its own thread, so writes from calls made in quick succession may reach
		// storage in any order.
		Runnable statRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					String date;
					// The timestamp is taken when the thread runs, not when LogEvent was called.
					date = DuckTypeConvertor.valueOf(new Date(System.currentTimeMillis()));
					// Only domain, kingdom and the date go to the constructor; the remaining
					// fields are applied through the chained setters below.
					StatsObject stats = new StatsObject(domain, kingdom, date);
					Log.d("LogStats","Logging data");
					stats.setClassification(classification)
					.setFamily(family)
					.setForm(form)
					.setGenus(genus)
					.setOrder(order)
					.setVariety(variety)
					.setTribe(tribe)
					.setSpecies(species)
					.setPhylum(phylum);

					mStatsStorage.set(stats, false);
				} catch (StorageException e1) {
					e1.printStackTrace();
				} catch (StorageSpaceException e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(statRunnable).start();
	}
}
