package com.google.android.accounts;

/**
 * Stand-in for com.google.android.accounts.Account of Google's accounts compatibility library
 * (not served by any registry): an account name and type, as android.accounts.Account.
 */
public class Account {

    public final String name;
    public final String type;

    /**
     * Name and type may be empty: the callers build one from a backed-up row that has no account
     * and test the fields for emptiness afterwards.
     */
    public Account(String name, String type) {
        this.name = name;
        this.type = type;
    }

    android.accounts.Account toPlatform() {
        return new android.accounts.Account(name, type);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Account)) return false;
        Account other = (Account) o;
        return name.equals(other.name) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return 31 * (17 + name.hashCode()) + type.hashCode();
    }

    @Override
    public String toString() {
        return "Account {name=" + name + ", type=" + type + "}";
    }
}
