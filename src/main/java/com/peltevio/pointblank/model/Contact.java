package com.peltevio.pointblank.model;

/**
 * A phone contact: display name and phone number. Two contacts are equal when both match, so a
 * selection kept in a Set survives the list being filtered or rebuilt.
 */
public class Contact {
    private String name;
    private String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) object;
        return (name == null ? other.name == null : name.equals(other.name))
                && (number == null ? other.number == null : number.equals(other.number));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (number == null ? 0 : number.hashCode());
        return result;
    }
}
