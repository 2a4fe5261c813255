/*
 * Hands objects between screens through one lazily created, process-wide table. addObjectForKey
 * stores an object under a key, and getObjectForKey returns it and removes it, so each stored
 * object can be fetched only once.
 */
package com.eldalin.deus.myusedcar.utils;

import java.util.Hashtable;

public class IntentHelper {
    private static IntentHelper _instance;

    public static void addObjectForKey(Object object,String key){
        // Hashtable rejects null, so a null key or object throws NullPointerException. Storing
        // under an existing key replaces the earlier object.
        getInstance()._hash.put(key, object);
    }

    public static Object getObjectForKey(String key){
        IntentHelper helper = getInstance();
        Object obj = helper._hash.get(key);
        helper._hash.remove(key);
        return obj;
    }
    private Hashtable<String, Object> _hash;

    private IntentHelper(){
        _hash = new Hashtable<>();
    }

    private static IntentHelper getInstance(){

        if(_instance == null){
            _instance = new IntentHelper();
        }
        return _instance;
    }
}
