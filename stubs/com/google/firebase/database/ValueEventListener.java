// Stand-in for the Firebase Realtime Database client, written for this project: the callback that
// receives the data at a path, at once and again after each change (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
