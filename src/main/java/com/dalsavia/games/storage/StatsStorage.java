/*
 * Saves statistics records in the STATS table. set checks that the object is a StatsObject and
 * that the database controller reports free space, then hands its twelve fields to add. add turns
 * them into a JSON object and derives a row key from domain, phylum, the date's timestamp and a
 * random number before inserting through the controller. The S_ prefix is given to BaseStorage at
 * construction.
 */
package com.dalsavia.games.storage;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class StatsStorage extends BaseStorage {

    private static final String KEY_PREFIX = "S_";


    public StatsStorage(Context ctx) throws IncompleteConfigException {
        super(ctx, KEY_PREFIX);
    }

    // Add Stats key in database
    private boolean add(String domain, String kingdom, String phylum,
                        String classification, String order, String family, String tribe,
                        String genus, String species, String variety, String form, String date, boolean is_encrypted) throws StorageException {

        // Values go into a HashMap, so the JSON field order is not fixed; null fields are written
        // as JSON null by Jackson's defaults.
        ObjectMapper objectMapper = new ObjectMapper();
        HashMap<String, String> mapObject = new HashMap<String, String>();

        mapObject.put("domain", domain);
        mapObject.put("kingdom", kingdom);
        mapObject.put("phylum", phylum);
        mapObject.put("classification", classification);
        mapObject.put("order", order);
        mapObject.put("family", family);
        mapObject.put("tribe", tribe);
        mapObject.put("genus", genus);
        mapObject.put("species", species);
        mapObject.put("variety", variety);
        mapObject.put("form", form);
        mapObject.put("date", date);

        String jsonobj_stats;
        try {
            jsonobj_stats = objectMapper.writeValueAsString(mapObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Any serialization failure is rethrown as StorageException carrying the original
            // message.
            throw new StorageException(e.getMessage());
        }

        // A date that does not convert to a Date makes getStatKey return null, and that null key
        // is passed on to insertKey as is.
        String key = getStatKey(domain, phylum, date);

        return getDBController().insertKey(key, jsonobj_stats,DataTable.STATS,is_encrypted);

    }

    private String getStatKey(String domain, String phylum, String date) throws StorageException {
        Random randomGenerator = new Random();
        // The date check runs before the domain and phylum check, so an unconvertible date returns
        // null even when both are empty.
        Date d = (Date)DuckTypeConvertor.valueOf(date);
        Timestamp ts;
        if(d!=null){
            ts = new Timestamp(d.getTime());
        }else{
            return null;
        }

        // Only rejects the case where both are empty; one alone may be empty, so domain game,
        // empty phylum and time 1000 give game||1000|<random>.
        if(StringUtils.isEmpty(phylum) && StringUtils.isEmpty(domain)){
            throw new StorageException("Key not valid");
        }
        // The random suffix, which may be negative, separates records that share domain, phylum
        // and millisecond.
        return domain + "|" + phylum + "|" + ts.getTime() + "|"
                + randomGenerator.nextInt();

    }

    @Override
    public boolean set(Object object, boolean encrypt) throws StorageException,StorageSpaceException  {
        if (!(object instanceof StatsObject)) {
            throw new StorageException("Illegal StatsObject.");
        }
        StatsObject statsObject = (StatsObject) object;
        // Space is checked before any field is read; when none is free a StorageSpaceException is
        // thrown and nothing is written.
        if(getDBController().isSpaceAvailable()){
            String domain = statsObject.getDomain();
            String kingdom = statsObject.getKingdom();
            String phylum = statsObject.getPhylum();
            String classification = statsObject.getClassification();
            String order = statsObject.getOrder();
            String family = statsObject.getFamily();
            String tribe = statsObject.getTribe();
            String genus = statsObject.getGenus();
            String species = statsObject.getSpecies();
            String variety = statsObject.getVariety();
            String form = statsObject.getForm();
            String date = statsObject.getDate();

            return add(domain, kingdom, phylum, classification, order, family, tribe, genus, species,variety,form, date, encrypt);
        }else{
            throw new StorageSpaceException("Space Not Available");}
    }


    @Override
    public boolean set(Object object) throws StorageException, StorageSpaceException {
        // Stores without encryption by default.
        return set(object, false);
    }


}
