package model;

public class LocationData {
}
