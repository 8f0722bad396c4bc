// Prints the factorial of ARG:
//   java -jar target/interpreter-1.0.jar example.q 10
int main(int arg) {
   return factorial(arg);
}

int factorial(int n) {
   if (n <= 1) {
      return 1;
   }
   return n * factorial(n - 1);
}
