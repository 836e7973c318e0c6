package com.SoldeBex.Data;

import java.util.AbstractMap;
import java.util.ArrayList;

//this class is used to keep track of the closest n elements wrt some key
public class ClosestElementList {
public long excludedKey = -9999;
public int capacity = 10;//max size of the entries list
public double maxDistance = 100.0;//max distance (value) for elements in the entries list
public ArrayList<AbstractMap.SimpleImmutableEntry<Long,Double>> entries = new ArrayList<AbstractMap.SimpleImmutableEntry<Long,Double>>();//the closest elements found so far (not sorted)
public ClosestElementList(long excludedKey, int capacity, double maxDistance){
	this.excludedKey = excludedKey;//if a key matches this exclusion key then the key is excluded
	this.capacity = capacity;//the max size of the entries list
	this.maxDistance = maxDistance;//max distance (value) for elements in the entries list
}
public void add(long key, double distance){try{
	if (key == this.excludedKey)
		return;
	if (distance > maxDistance)
		return;
	if (this.entries.size() < this.capacity){
		this.entries.add(new AbstractMap.SimpleImmutableEntry<Long, Double>(key,distance));
		return;
	}
	//check if this distance is better than the worst item in the entries list
	double currentMax = this.entries.get(0).getValue();
	int maxLocation = 0;
	for (int e=1;e<this.entries.size();e++){
		if (this.entries.get(e).getValue() > currentMax){
			currentMax = this.entries.get(e).getValue();
			maxLocation = e;
		}
	}
	//the new element is closer than the farthest one, so replace that one
	if (distance < currentMax) {
		this.entries.set(maxLocation,new AbstractMap.SimpleImmutableEntry<Long, Double>(key,distance));
	}
}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);}}
}
