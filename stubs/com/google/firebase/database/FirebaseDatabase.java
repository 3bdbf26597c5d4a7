// Small working replacement of the Firebase Realtime Database client: the server's data is the
// JSON tree in the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

public class FirebaseDatabase {
    static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
