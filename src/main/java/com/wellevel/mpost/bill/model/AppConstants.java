package com.wellevel.mpost.bill.model;

public class AppConstants {
}
