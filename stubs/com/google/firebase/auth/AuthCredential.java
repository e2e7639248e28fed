// Stands in for Firebase Authentication's credential (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public class AuthCredential {
}
