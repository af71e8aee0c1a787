/*
 * Pairs a room id with its name; only the name can change after construction.
 */
package com.evbevio.model;

public class RoomData {

	private int roomId;
	private String roomName;

	public RoomData(int roomId, String roomName) {
		this.roomId = roomId;
		this.roomName = roomName;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
}
