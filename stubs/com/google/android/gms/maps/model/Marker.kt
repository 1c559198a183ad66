// Stand-in for Google Play services maps' Marker: a marker a GoogleMap keeps.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng?)
