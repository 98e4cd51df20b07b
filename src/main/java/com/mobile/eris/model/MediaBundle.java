/*
 * Groups typed media arrays for photos, audios, files, stickers, gifs and links, plus an untyped
 * extras array and a GroupRecord. The typed arrays have getters but no setters; assignArray fills
 * them by picking the target array from the runtime class of the first element and copying the
 * leading items into a new array of that type, which replaces the previous array.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaBundle extends BaseModel implements Serializable {
	
	@SerializedName("a1") Post[] photos;
	@SerializedName("a2") TimedRecord[] audios;
	@SerializedName("a3") Booking[] files;
	@SerializedName("a4") Order[] stickers;
	@SerializedName("a5") ItemRecord[] gifs;
	@SerializedName("a6") LiveRoom[] links;
	@SerializedName("a7")  Object[] extras;
	@SerializedName("a8") GroupRecord location;
	
	public MediaBundle() {}

	// Copies the items into the typed array matching the first element; at most 24 unless they are ItemRecords
	public final void assignArray(Object[] items) {
		
		// Null or empty input leaves every array as it was.
		if (items == null || items.length == 0) return;
		
		// The cap is 24 except for ItemRecord input: 30 Posts copy the first 24, 30 ItemRecords
		// copy all 30, and 10 items of either kind copy 10.
		int max = items[0] instanceof ItemRecord ? items.length : 24;
		if (items.length <= max) max = items.length;
		
		// Only the first element is tested, so a later element of another type makes its cast
		// throw ClassCastException, and a first element that matches none of these types changes
		// nothing.
		if (items[0] instanceof Post) {
			Post[] arr = new Post[max];
			for (int i = 0; i < max; i++) arr[i] = (Post) items[i];
			this.photos = arr;
			
		}else if (items[0] instanceof TimedRecord) {
			TimedRecord[] arr = new TimedRecord[max];
			for (int i = 0; i < max; i++) arr[i] = (TimedRecord) items[i];
			this.audios = arr;
			
		}else if (items[0] instanceof LiveRoom) {
			LiveRoom[] arr = new LiveRoom[max];
			for (int i = 0; i < max; i++) arr[i] = (LiveRoom) items[i];
			this.links = arr;
			
		}else if (items[0] instanceof Order) {
			Order[] arr = new Order[max];
			for (int i = 0; i < max; i++) arr[i] = (Order) items[i];
			this.stickers = arr;
			
		}else if (items[0] instanceof Booking) {
			Booking[] arr = new Booking[max];
			for (int i = 0; i < max; i++) arr[i] = (Booking) items[i];
			this.files = arr;			
			
		}else if (items[0] instanceof ItemRecord) {
			ItemRecord[] arr = new ItemRecord[max];
			for (int i = 0; i < max; i++) arr[i] = (ItemRecord) items[i];
			this.gifs = arr;
		}
		
	}
	
	public final LiveRoom[] getLinks() { return links; }
	public final TimedRecord[] getAudios() { return audios; }
	public final Post[] getPhotos() { return photos; }
	
	public final Object[] getExtras() { return extras; }	
	public final Order[] getStickers() { return stickers; }
	public final Booking[] getFiles() { return files; }	
	public final ItemRecord[] getGifs() { return gifs; }
	
	public final GroupRecord getLocation() { return location; }
	
	public final void setExtras(Object[] extras) { this.extras = extras; }	
	public final void setLocation(GroupRecord location) { this.location = location; }

	public MediaBundle(int i) {}
}
