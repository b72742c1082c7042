package com.pelmevex.emotionpadelstudent.models

//response model empty for requests that don't return a value in the body
class Empty
