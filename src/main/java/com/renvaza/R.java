package com.renvaza;

public final class R {
}
