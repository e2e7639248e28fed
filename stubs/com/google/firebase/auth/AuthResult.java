// Stands in for Firebase Authentication's sign-in result (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public interface AuthResult {
}
