package cn.calrinor.app.model;

import java.io.Serializable;

/**
 * A car model; only declared (an unused field of the certification screen).
 */
public class CarModel implements Serializable {
}
