/*
 * Plain holder for a person's first and last name, phone, street address, postal code, city and
 * country, each stored as text with a getter and setter. Nothing is parsed or checked, so each
 * field stays null until it is set.
 */
package com.zaldevo.imooc.logic.model;

public class ExtraInfoModel {
	private String firstName;
	private String lastName;
	private String phone;
	private String address;
	private String zipCode;
	private String city;
	private String country;

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getZipCode() {
		return zipCode;
	}
	/**
	 * Kept as text, so leading zeros in a postal code are preserved.
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
}
