package no.evralia.cardboard.main.product.parking
