package unnamed;

import java.util.ArrayList;
import java.util.Map;

/**
 * Plain mutable holder with no validation; every field starts as null.
 */
public class ContactInfo {
    private String name;
    private String phone;
    private String email;
    private String callerId;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String language;
    private String timezone;
    private String clientId;
    private String deviceId;
    /**
     * Raw Map and ArrayList types, so element types are not enforced. The setters keep the
     * reference they are given, and the getters return that same instance, so changes made by a
     * caller show up here.
     */
    private Map extras;
    private ArrayList tags;
    private String notes;
    /**
     * Accessors return fields as stored; null is a possible value.
     */
    public String getCallerId() {
        return callerId;
    }
    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }
    public String getClientId() {
        return clientId;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    /**
     * @param zipCode an String representing the zip code;
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * @param state an String representing the state;
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @param language a String representing the language;
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    /**
     * @param deviceId an String representing the deviceId;
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * @return a Map including the extras info;
     */
    public Map getExtras() {
        return extras;
    }

    /**
     * @param extras a Map including the extra info;
     */
    public void setExtras(Map extras) {
        this.extras = extras;
    }
    /**
     * @return an ArrayList representing the tags;
     */
    public ArrayList getTags() {
        return tags;
    }

    /**
     * @param tags an ArrayList representing the tags;
     */
    public void setTags(ArrayList tags) {
        this.tags = tags;
    }
    /**
     * @param notes an String representing the notes;
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

}
