package com.zennevio.mobiletalkies;

/**
 * The user record stored under Users/<user id>. The database stores it through its getters.
 */
public class RegisterUserClass {
    private final String name, email, photo, status;

    public RegisterUserClass(String name, String email, String photo, String status) {
        this.name = name;
        this.email = email;
        this.photo = photo;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }
}
