package com.telnoria.squeaks.utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueueMap<K,V> {

    private Map<K, V> _map;
    private final Object _lock = new Object();

    public QueueMap(){
        // Backed by a LinkedHashMap so iteration follows insertion order; putting an existing key
        // again keeps its original position.
        _map = Collections.synchronizedMap(new LinkedHashMap<K, V>());
    }

    public int size(){
        return _map.size();
    }

    public boolean containsKey(K key){
        return _map.containsKey(key);
    }

    public V get(K key){
        return _map.get(key);
    }

    public V remove()
    {
        Map.Entry<K,V> mapEntry = null;

        //prevent concurrent modification exception...
        synchronized (_map){
            Iterator<Map.Entry<K,V>> it = _map.entrySet().iterator();

            if(it.hasNext())
            {
                mapEntry = it.next();
                it.remove();
            }
        }

        // Returns null when the queue is empty, which cannot be told apart from a stored null
        // value.
        if(mapEntry != null)
            return mapEntry.getValue();
        else
            return null;
    }

    public void put(K key, V value)
    {
        _map.put(key, value);
    }

    /**
     * Get the position in the queue of the item represented by specified key
     * @param key  key to look for
     * @return position of key, or -1 if it is not in the queue
     */
    public int getPositionInQueue(K key)
    {
        synchronized (_map) {
            int pos = 0;
            for (Map.Entry<K, V> item : _map.entrySet()) {
                if (key == null ? item.getKey() == null : key.equals(item.getKey()))
                    return pos;

                pos++;
            }

            return -1;
        }
    }
}
