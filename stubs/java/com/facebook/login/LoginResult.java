// Stand-in for the Facebook SDK's LoginResult: what a successful login hands its callback; it
// carries nothing, as there is no account behind it.
package com.facebook.login;

public class LoginResult
{
    LoginResult()
    {
    }
}
