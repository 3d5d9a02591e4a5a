package model;

public class ParkingSpot {
}
